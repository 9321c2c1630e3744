/*
 * Decides whether a change to an attribute, the name or the description of a part may go through.
 * It returns 0 to allow the change, or 1 to block it after raising an MQL error with a localized
 * message. VPLM synchronization sessions pass straight through. Parts under PUE ECO sync, parts
 * that don't need the part trigger, and parts under change control only get the isVPMVisible
 * checks. For any other part, the related PLMCoreReference specification is looked up, and its
 * isVPLMControlled flag, its optional released state and an optional access check decide whether a
 * change to a mapped attribute is refused.
 */
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.i18nNow;
import com.matrixone.vplmintegration.util.MatrixUtil;
import com.matrixone.vplmintegration.util.VPLMIntegChangeUtil;
import com.matrixone.vplmintegration.util.VPLMIntegParamObject;
import com.matrixone.vplmintegration.util.VPLMIntegSessionUtils;
import com.matrixone.vplmintegration.util.VPLMxIntegrationUtilities;
import com.matrixone.vplmintegration.util.VPMUtil;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * The <code>VPLMIntegModifyAttributeCheckTrigger_mxJPO</code> class contains
 * programs that are called from triggers on modify Attribute event for
 * EBOMMgt.
 *
 * <PRE>
 * - Arg0 : OBJECTID
 * - Arg1 : attribute name
 * - Arg2 : triggered event
 * </PRE>
 */
public class VPLMIntegModifyAttributeCheckTrigger_mxJPO {

    /**
     * This attribute name has its own rules: it may only be edited on an object that matches the
     * revindex expression, and on the early path also only while no Part Specification connection
     * exists.
     */
    private final static String IS_VPM_VISIBLE = "isVPMVisible";

    /**
     * Checks whether the attribute modification on the part is allowed.
     * 
     * @param context
     *            the eMatrix <code>Context</code> object.
     * @param args
     *            Arg0 : OBJECTID, Arg1 : attribute name, Arg2 : event
     * @return 0 if the modification is allowed, 1 otherwise
     * @exception VPLMIntegException
     *                if the operation fails.
     */
    public int mxMain(Context context, String[] args) throws VPLMIntegException {
        // A missing or empty object id blocks the modification before any session check is made.
        if (args[0] == null || args[0].isEmpty()) {
            return 1;
        }

        // Only MatrixException is caught and wrapped; the branches that return 1 have already
        // raised their own MQL error.
        try {
            // bypass the trigger for VPLM synchronization sessions
            if (VPLMIntegSessionUtils.isContextApplicationVPLMSYNC(context)) {
                return 0;
            } else {
                /*
                 * Following code is to check if modify Title /Description
                 * associated with VPM Part is allowed.Description and Title are
                 * allowed to modify if the IS Released and IsVPLMCOntrolled
                 * attributes are not set.
                 */

                String attrName = args[1];
                String eventTriggered = args[2];
                // Name and description changes arrive as an event rather than an attribute name,
                // so they are mapped to the $$Name$$ and $$Description$$ tokens used by the
                // mapping checks; for example ChangeName gives $$Name$$, which messages show as
                // Name once the $$ markers are stripped.
                if ("ChangeName".equals(eventTriggered)) {
                    attrName = "$$Name$$";
                } else if ("ModifyDescription".equals(eventTriggered)) {
                    attrName = "$$Description$$";
                }
                VPLMBusObject bo = new VPLMBusObject(context, args[0]);
                // If any one of these three conditions holds, the specification lookup is skipped;
                // only isVPMVisible is then checked, and every other attribute returns 0.
                if (VPMUtil.isPartConfiguredWithPUEECOSyncEnv(context, bo) || !MatrixUtil.isPartTriggerNeedToBeExecuted(context, bo, null) || VPLMIntegChangeUtil.isChangeControl(context, bo)) {
                    int iReturn = 0;
                    if (IS_VPM_VISIBLE.equals(attrName)) {
                        // Both checks run even when the first one fails, so each can raise its own
                        // error; iReturn stays 1 if either check failed.
                        if (!bo.matchWith("last.revindex == '0'")) {
                            String errorMessage = VPLMIntegrationReporter.getMessage(context, "emxVPLMSynchroStringResource", "emxVPLMSynchro.Synch.isVPMVisibleEditedOnRevision",
                                            new Object[]{ "'" + attrName.replace("$$", "") + "'" });
                            MqlUtil.mqlCommand(context, "error $1", new String[]{ errorMessage });
                            iReturn = 1;
                        }
                        // isVPMVisible is also locked once the part has any outgoing Part
                        // Specification connection.
                        if (!bo.getOutgoingConnections("Part Specification", null).isEmpty()) {
                            String errorMessage = VPLMIntegrationReporter.getMessage(context,
                                            "emxVPLMSynchroStringResource",
                                            "emxVPLMSynchro.Error.UpdateAttribute.isVPMVisible");
                            MqlUtil.mqlCommand(context, "error $1", new String[]{ errorMessage });
                            iReturn = 1;
                        }
                        return iReturn;
                    }
                    return 0;
                }

                // Get its Specification.
                Set<VPLMBusObject> spec = bo.getOutgoingRelatedObjects("AssemblyPart Specification",
                                null, IRPCNaming.TYPE_PLMCOREREFERENCE, null).keySet();
                // AssemblyPart Specification is searched first; the standard Part Specification
                // relationship is searched only when the first search finds no PLMCoreReference.
                if (spec.isEmpty())
                    spec = bo.getOutgoingRelatedObjects(DomainConstants.RELATIONSHIP_PART_SPECIFICATION, null,
                                    IRPCNaming.TYPE_PLMCOREREFERENCE, null).keySet();
                if (!spec.isEmpty()) {
                    // Get Specification isvplcontrolled attribute value
                    VPLMBusObject vpmSpecification = spec.iterator().next();
                    String sVPLMControlledAttribute = vpmSpecification.getAttributeValue(
                                    IRPCNaming.ATTRIB_PLMREF_V_ISVPLMCONTROLLED);
                    Boolean spcIsReleased = false;
                    // The released state is only considered when the IS_RELEASED_CHECK environment
                    // variable parses as true; otherwise spcIsReleased stays false.
                    if (Boolean.parseBoolean(System.getenv("IS_RELEASED_CHECK"))) {

                        // Check if PLM SP is Released or not
                        spcIsReleased = VPMUtil.isProductReleased(vpmSpecification);
                    }

                    // When isVPLMControlled is null, every check is skipped and the change is
                    // allowed by the return 0 after this block.
                    if (null != sVPLMControlledAttribute) {

                        // Collects the part followed by its chain of clone originals, which is
                        // passed to the farthest-duplicate search.
                        List<VPLMBusObject> revisionList = new ArrayList<VPLMBusObject>();
                        revisionList.add(bo);

                        VPLMBusObject tempBusObj = MatrixUtil.getCloneOriginalObject(bo);
                        while (tempBusObj != null) {
                            revisionList.add(tempBusObj);
                            tempBusObj = MatrixUtil.getCloneOriginalObject(tempBusObj);
                            // Stops the walk when an object repeats, so a cycle in the clone chain
                            // cannot loop forever.
                            if (revisionList.contains(tempBusObj)) {
                                tempBusObj = null;
                            }
                        }

                        boolean checkPassed = true;
                        // checkPassed stays true unless access rules on mapped objects are
                        // enforced and the mapped product access status is non-zero.
                        if (VPLMIntegrationEnvVariable.isEnforceCheckAccessRulesOnMappedObject(context)) {
                            checkPassed = (MatrixUtil.getMappedProductAccessStatus(context, bo, vpmSpecification,
                                            (VPLMIntegParamObject.getInstance(context,
                                                            "VPLMInteg-SynchParameters",
                                                            "vplm"))) == 0);
                        }

                        // Because && binds tighter than ||, this reads as (controlled and no
                        // farthest duplicate over the revision chain) or released or access
                        // failed.
                        if (Boolean.parseBoolean(sVPLMControlledAttribute) && MatrixUtil.findFarthestDuplicate(context,
                                        revisionList, vpmSpecification,
                                        "Part Specification") == null 
                                        || spcIsReleased 
                                        || !checkPassed) {
                            boolean attributeModified = false;
                            // isVPMVisible always counts as modified; any other name is checked
                            // against the mapped type attributes first and then against the mapped
                            // extension attributes.
                            if(attrName.equalsIgnoreCase(IS_VPM_VISIBLE)) {
                                attributeModified = true;
                            } else {
                                attributeModified = VPLMxIntegrationUtilities.isMappedTypeAttributeModified(context, bo, vpmSpecification, attrName) ;
                                if(!attributeModified) {
                                    attributeModified = VPLMxIntegrationUtilities.isMappedExtensionAttributeModified(context, bo, vpmSpecification, attrName);
                                }
                            }
                                    
                            // The error branches are tried in the order controlled, released,
                            // access denied, so a spec that is both controlled and released
                            // reports the controlled message; an attribute that isn't mapped falls
                            // through to return 0.
                            if (attributeModified && Boolean.parseBoolean(sVPLMControlledAttribute)) {
                                String attrTitle = i18nNow.getBasicI18NString(attrName.replace("$$", ""),
                                                context.getSession().getLanguage());
                                String errorMessage = VPLMIntegrationReporter.getMessage(context,
                                                "emxVPLMSynchroStringResource", "emxVPLMSynchro.Error.isVPLMControlledAttribute",
                                                new Object[]{ attrTitle });

                                MqlUtil.mqlCommand(context, "error $1", new String[]{ errorMessage });
                                return 1;

                            } else if (attributeModified && spcIsReleased) {

                                String attrTitle = i18nNow.getBasicI18NString(attrName.replace("$$", ""),
                                                context.getSession().getLanguage());
                                String errorMessage = VPLMIntegrationReporter.getMessage(context,
                                                "emxVPLMSynchroStringResource", "emxVPLMSynchro.Error.isVPLMReleasedAttribute",
                                                new Object[]{ attrTitle });

                                MqlUtil.mqlCommand(context, "error $1", new String[]{ errorMessage });
                                return 1;
                            }
                            else if (VPLMIntegrationEnvVariable.isEnforceCheckAccessRulesOnMappedObject(context) && attributeModified && !checkPassed) {
                                String errorMessage = VPLMIntegrationReporter.getMessage(context,
                                                "emxVPLMSynchroStringResource", "emxVPLMSynchro.Failed.PLM_SecurityDenied",
                                                new Object[]{ vpmSpecification });
                                MqlUtil.mqlCommand(context, "error $1", new String[]{ errorMessage });
                                return 1;
                            }
                            else {
                                return 0;
                            }
                        } else {

                            // When a specification exists but the blocking condition is false,
                            // only the isVPMVisible revision rule still applies.
                            if (IS_VPM_VISIBLE.equals(attrName)) {
                                if (!bo.matchWith("last.revindex == '0'")) {
                                    String errorMessage = VPLMIntegrationReporter.getMessage(context,
                                                    "emxVPLMSynchroStringResource",
                                                    "emxVPLMSynchro.Synch.isVPMVisibleEditedOnRevision",
                                                    new Object[]{ "'" + attrName.replace("$$", "") + "'" });
                                    MqlUtil.mqlCommand(context, "error $1", new String[]{ errorMessage });
                                    return 1;
                                }
                            }
                            return 0;
                        }

                    }
                    // Reached only when the isVPLMControlled value is null, because every branch
                    // inside the check above returns.
                    return 0;
                } else {

                    // Parts with no related specification still enforce the isVPMVisible revision
                    // rule.
                    if (attrName.equals(IS_VPM_VISIBLE)) {
                        if (!bo.matchWith("last.revindex == '0'")) {
                            String errorMessage = VPLMIntegrationReporter.getMessage(context,
                                            "emxVPLMSynchroStringResource",
                                            "emxVPLMSynchro.Synch.isVPMVisibleEditedOnRevision",
                                            new Object[]{ "'" + attrName.replace("$$", "") + "'" });
                            MqlUtil.mqlCommand(context, "error $1", new String[]{ errorMessage });
                            return 1;
                        }
                    }
                    return 0;
                }

            }
        } catch (MatrixException ex) {
            // Wraps platform failures so callers only see VPLMIntegException.
            throw new VPLMIntegException(ex);
        }
    }

}
