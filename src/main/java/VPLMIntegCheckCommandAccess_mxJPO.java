/*
 * Decides whether synchronization commands are shown or allowed. isVPMUser starts from a packed
 * program map and requires a reserved license. It then requires the current role to be among the
 * users of the two synchro commands, and after that applies narrowing tests on the selected
 * object: CAD model specification, PUE ECO configuration and BGTP development policy.
 * allowCreatCADStructure refuses the command when the object or any EBOM descendant already has a
 * Part Specification to a PLMCoreReference kind, using the recursive isChildConnectedToVPMObject.
 */
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.util.FrameworkLicenseUtil;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegrationitf.factory.ECCSyncAbstractionFactory;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

/**
 * The <code>VPLMIntegCheckCommandAccess_mxJPO</code> class provides methods of access to the command (Synchro with VPLM or not)
 *
 */
public class VPLMIntegCheckCommandAccess_mxJPO {

	public VPLMIntegCheckCommandAccess_mxJPO() {
		super();
	}

    /**
     * args packs a map with "hideRMBCommands" and "objectId". A MatrixException during the checks
     * yields false instead of propagating. The early return skips the closing timing trace.
     */
    public static boolean isVPMUser(Context context , String[] args) throws com.dassault_systemes.vplmintegration.sdk.VPLMIntegException {
    	VPLMIntegTraceUtil.trace(context, ">> VPLMIntegCheckCommandAccess_mxJPO.isVPMUser");
    	Date start = new Date();
    	Date end;
    	HashMap programMap = null;
        try {
            programMap = (HashMap)JPO.unpackArgs(args);
        } catch (Exception e){
            throw new VPLMIntegException(e);
        }

        boolean boolResultVPMUser = false;
        try {
            String strHideRMBCommands = (String) programMap.get("hideRMBCommands");
            // Boolean.parseBoolean returns false for null, so a missing key does not hide the
            // command.
            if (Boolean.parseBoolean(strHideRMBCommands)) {
                return boolResultVPMUser;
            }

            if(isAuthorizedLicense(context)){
                String strCurrentRole = context.getRole();
                String strDelimiter = "|";
                StringBuilder sbListRole = new StringBuilder();

                // Each print dumps its user list joined by "|". The extra "|" between the two
                // outputs lets one split yield the users of both commands, e.g. "A|B" and "C" give
                // {A, B, C}.
                sbListRole.append(MqlUtil.mqlCommand(context, "print command $1 select user dump $2;", "VPLMIntegSynchWithVPLM", strDelimiter));
                sbListRole.append(strDelimiter);
                sbListRole.append(MqlUtil.mqlCommand(context, "print command $1 select user dump $2;", "vplm::SynchronizeWithMatrix", strDelimiter));

                // The delimiter is escaped because split takes a regex, where a bare "|" is
                // alternation.
                String[] listRole = sbListRole.toString().split("\\" + strDelimiter);
                Set<String> listAllRoleHavingTheCommmand = new HashSet<>(Arrays.asList(listRole));

                // Adding the "ctx::" prefix when it is absent makes substring(5) always strip
                // exactly those five characters. The name is then cut at the first ".", e.g.
                // "Designer.Org.Proj" becomes "ctx::Designer.Org.Proj", which becomes "Designer".
                String strUserSelectedRole = strCurrentRole.indexOf("ctx::") == 0 ? strCurrentRole : "ctx::" + strCurrentRole;
                VPLMIntegTraceUtil.trace(context, "user selected role : " + strUserSelectedRole);
                int iIndexEnd = strUserSelectedRole.contains(".") ? strUserSelectedRole.indexOf(".") : strUserSelectedRole.length();
                strUserSelectedRole = strUserSelectedRole.substring(5, iIndexEnd);

                boolResultVPMUser = listAllRoleHavingTheCommmand.contains(strUserSelectedRole);

                VPLMBusObject selectedObject = new VPLMBusObject(context, (String) programMap.get("objectId"));
                // hide command for objects whose specification is a CAD model
                if (boolResultVPMUser && selectedObject.matchWith("from[" + DomainConstants.RELATIONSHIP_PART_SPECIFICATION + "].to.type.kindof[" + DomainConstants.TYPE_CAD_MODEL + "]")) {
                    boolResultVPMUser = false;
                }

                // need to check if PUE ECO is activate OR not
                if (boolResultVPMUser && VPLMIntegrationEnvVariable.isEnvirPUEECOSync(context) &&
                		 selectedObject.getBasicTypeName().equals(DomainConstants.TYPE_PART)) {
                    // For a Part, the command stays visible only if the ECC sync abstraction
                    // reports the object as not configured.
                    boolResultVPMUser = !ECCSyncAbstractionFactory.getECCSyncAbstraction().isConfigured(context, selectedObject);
                }

                //need to check if BGTP Streamline is activate OR not
                if (boolResultVPMUser && VPLMIntegrationEnvVariable.isBGTPStreamlineActivate(context) &&
                		selectedObject.matchWithTypes(DomainConstants.TYPE_PART)) {

                	String strPolicy = selectedObject.getSelectableValue("policy");
                	String strAdminPropValue = "";
					try {
						// The policy's "PolicyClassification" admin property is compared
						// case-insensitively. A failure reading it is rethrown as
						// VPLMIntegException.
						strAdminPropValue = PropertyUtil.getAdminProperty(context, "Policy", strPolicy, "PolicyClassification");
						if(strAdminPropValue.equalsIgnoreCase("Development")){
	                		boolResultVPMUser = false;
	                	}
					} catch (Exception e) { throw new VPLMIntegException(e); }
                }
            }
        } catch (MatrixException e) {
            boolResultVPMUser = false;
        }

        end = new Date();
    	VPLMIntegTraceUtil.trace(context, "<< VPLMIntegCheckCommandAccess_mxJPO.isVPMUser: " + (end.getTime() - start.getTime()) + " ms.");
        return boolResultVPMUser;
    }

    /**
     * It returns true only when checkLicenseReserved raises nothing for the two product names. Any
     * exception is traced and turns into false, which hides the command.
     */
    private static boolean isAuthorizedLicense(Context context){
    	try {
            // Names of the products
            String strProducts[] = {"ENO_ENG_TP", "ENO_TBE_TP"};
            FrameworkLicenseUtil.checkLicenseReserved(context, strProducts);
            return true;
       } catch (Exception exception) {
    	   VPLMIntegTraceUtil.trace(context, "ERROR: VPLMIntegCheckCommandAccess_mxJPO.isAuthorizedLicense: " + exception.getMessage());
           return false;
       }
     }

    public static boolean allowCreatCADStructure(Context context , String[] args) throws com.dassault_systemes.vplmintegration.sdk.VPLMIntegException {
    	HashMap programMap = null;
        try {
            programMap = (HashMap)JPO.unpackArgs(args);
        } catch (Exception e){
            throw new VPLMIntegException(e);
        }
        // The command is allowed by default and is refused only by one of the two specification
        // tests below.
        boolean boolAllowCommand = true;
        VPLMBusObject selectedObject = new VPLMBusObject(context, (String) programMap.get("objectId"));
        // disallow command when the object or one of its children already has a VPM specification
        if(selectedObject.matchWith("from[" + DomainConstants.RELATIONSHIP_PART_SPECIFICATION + "].to.type.kindof[" + IRPCNaming.TYPE_PLMCOREREFERENCE + "]")){
            boolAllowCommand = false;
        } else if (isChildConnectedToVPMObject(context, selectedObject)){
            boolAllowCommand = false;
        }
        return boolAllowCommand;
    }

    /**
     * Walks outgoing EBOM children depth-first and stops at the first child whose Part
     * Specification leads to a PLMCoreReference kind, either directly or through its own
     * descendants. Only the keys of the returned map are used.
     */
    public static boolean isChildConnectedToVPMObject(Context context, VPLMBusObject obj) throws com.dassault_systemes.vplmintegration.sdk.VPLMIntegException {
        boolean bVPMFound = false;
        Map<VPLMBusObject, ?> listChild  = obj.getOutgoingRelatedObjects(DomainConstants.RELATIONSHIP_EBOM, null, null, null);
        Set<VPLMBusObject> setChild = listChild.keySet();
        for(VPLMBusObject aChild : setChild){
            if(aChild.matchWith("from[" + DomainConstants.RELATIONSHIP_PART_SPECIFICATION + "].to.type.kindof[" + IRPCNaming.TYPE_PLMCOREREFERENCE + "]")){
                bVPMFound = true;
                break;
            } else if(isChildConnectedToVPMObject(context, aChild)){
                bVPMFound = true;
                break;
            }
        }
        return bVPMFound;
    }
}
