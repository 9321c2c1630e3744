/*
 * Implements trigger checks and one action that guard changes to a part-to-child relationship
 * whose structure is mirrored on the VPLM side. Each entry point first skips all work when the
 * session already runs a synchronization or uses the sync application, and the instance methods
 * also skip on a go-to-production command. Otherwise initVariables loads the relationship,
 * from-object, attribute name, new value and event from the trigger environment into instance
 * fields. The checks deny an event by raising an MQL error or throwing, with status 1.
 * setVPMVisible may clear the relationship's isVPMVisible flag, and setIsVPMVisible returns the
 * _status held by its instance.
 */
import com.dassault_systemes.vplmintegration.VPLMIntegSynchronizerObject;
import com.dassault_systemes.vplmintegration.adapter.relationship.VPLMIntegRelationshipSyncAdapter;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.MatrixUtil;
import com.matrixone.vplmintegration.util.VPLMIntegChangeUtil;
import com.matrixone.vplmintegration.util.VPLMIntegControllingObjectFinder;
import com.matrixone.vplmintegration.util.VPLMIntegParamObject;
import com.matrixone.vplmintegration.util.VPLMIntegSessionUtils;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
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

public class VPLMIntegEBOMAttrModifCheckTrigger_mxJPO {

  /**
   * Filled by initVariables from the FROMOBJECTID, ATTRNAME, NEWATTRVALUE and EVENT environment
   * variables and the context application, and null until then.
   */
  private String _sFromObjectId;
  private String _sAttrName;
  private String _sNewAttrValue;
  private String _sEventName;
  private String _sApp;
  private String _sSyncEnvVar;
  /**
   * Stays null when FROMOBJECTID came back null, and _rel likewise for RELID.
   */
  private VPLMBusObject _fromBO = null;
  private VPLMBusConnection _rel = null;
  /**
   * 0 lets the event pass and 1 denies it. The checks set it and each public instance method
   * returns it.
   */
  private int _status = 0;
  /**
   * Holds the default of 1 until a quantity check fails, then the multiplier that failed, which
   * the error message shows.
   */
  private int _phantomMultiplier = 1;

  /**
   * The isVPMVisible attribute of the relationship as read in initVariables, or "FALSE" after
   * setVPMVisible writes that value.
   */
  private String _isRelVPMVisible = null;

  /**
   * Reads the trigger environment variables as super user.
   * 
   * @param context the current context
   * @throws VPLMIntegException only in case of exception
   */
  private void initVariables(Context context) throws VPLMIntegException
  {
    // The environment reads and the relationship attribute read run as super user so user access
    // cannot block them. The finally block pops the context so the caller's user comes back even
    // when a read fails.
    VPLMIntegSessionUtils.pushContextSuperUser(context);
    try
    {
      _sApp = context.getApplication();
      _sSyncEnvVar = MqlUtil.mqlCommand(context, "get env $1", new String [] {"VPLMInteg-DuringSyncExecution"});
      // Kept local because it is used only to build _rel.
      String relId = MqlUtil.mqlCommand(context, "get env $1;", new String[]{"RELID"});
      _sFromObjectId = MqlUtil.mqlCommand(context, "get env $1;", new String[]{"FROMOBJECTID"});
      _sAttrName = MqlUtil.mqlCommand(context, "get env $1;", new String[]{"ATTRNAME"});
      _sNewAttrValue = MqlUtil.mqlCommand(context, "get env $1;", new String[]{"NEWATTRVALUE"});
      _sEventName = MqlUtil.mqlCommand(context, "get env $1;", new String[]{"EVENT"});

      if (_sFromObjectId != null)
      _fromBO = new VPLMBusObject(context, _sFromObjectId);
      if (relId != null)
      {
        _rel = new VPLMBusConnection(context, relId);
        _isRelVPMVisible = _rel.getAttributeValue("isVPMVisible");
      }
    } catch (MatrixException ex)
    {
      throw new VPLMIntegException(ex);
    } finally
    { 
      VPLMIntegSessionUtils.popContext(context);
    }
  }

  /**
   * Gives true only when custom data BOM_GO_TO_PRODUCTION equals "true" in any letter case.
   * Missing data or any other value gives false.
   */
  private static boolean isCommandGoToProduction(Context context)
  {
      boolean toReturn = false;
    String dataPsUseCase = context.getCustomData("BOM_GO_TO_PRODUCTION");
    if (dataPsUseCase != null)
    {
        toReturn = Boolean.TRUE.toString().equalsIgnoreCase(dataPsUseCase);
    }

    return toReturn;
  }
  
  /**
   * For events on the relationship, a VPM-controlled connection fails any event other than
   * ModifyAttribute by a thrown exception. On other connections, such an event on a visible
   * relationship runs the product access check.
   */
  public int mxMain(Context context, String[] args) throws VPLMIntegException
  {
    try  
    {
      _sSyncEnvVar = MqlUtil.mqlCommand(context, "get env $1", new String [] {"VPLMInteg-DuringSyncExecution"});
    } catch (FrameworkException e)
    {
      throw new VPLMIntegException(e);
    }
    // The sync flag counts as set when its text holds "true" anywhere, case-sensitive. So "true"
    // matches and "TRUE" does not.
    if ((_sSyncEnvVar.indexOf(Boolean.TRUE.toString()) == -1) &&
        (VPLMIntegSessionUtils.isContextApplicationVPLMSYNC(context) == false) && 
        (isCommandGoToProduction(context) == false))
    {
      initVariables(context);

      // Parts configured for the PUEECO sync environment skip the relationship check and return 0
      // at once.
      if (VPMUtil.isPartConfiguredWithPUEECOSyncEnv(context, _fromBO)) {
        VPLMIntegTraceUtil.trace(context, "VPLMIntegEBOMAttrModifCheckTrigger.mxMain: from part is configured with PUEECO, no check about relationShip here");
        return 0;
      }
      else if (!MatrixUtil.isEBOMTriggerNeedToBeExecuted(context,_rel,_fromBO) ||
    		   VPLMIntegChangeUtil.isChangeControl(context, _fromBO))
      {
        VPLMIntegTraceUtil.trace(context, "VPLMIntegEBOMAttrModifCheckTrigger.mxMain: Disable check on VPMControl in trigger for 'Change Control' objects.");
        return 0;
      }
	  
      // The synchronization parameters object drives the controlled-connection test and the
      // product access check below.
      VPLMIntegParamObject synchroParam = VPLMIntegParamObject.getInstance(context, "VPLMInteg-SynchParameters", "vplm");

      // An empty prefix is passed as the first message argument.
      String prefixMsgError ="";
      
      if (VPMUtil.isVPMControlledConnection(context,synchroParam, _rel))
      {
        boolean toDeny = false;

        // The event name is compared ignoring case, so "modifyattribute" also passes.
        if (!_sEventName.equalsIgnoreCase("ModifyAttribute"))
          toDeny = true;

        if (toDeny)
        {
          String sMsgError = VPLMIntegrationReporter.getMessage(context,
                                       "emxVPLMSynchroStringResource",
                                       "emxVPLMSynchro.Error.isVPLMControlled",
                                       new Object[] { prefixMsgError, _fromBO });

          VPLMIntegTraceUtil.trace(context, "[ERROR]" + sMsgError);
          _status = 1;
          // This path denies by exception and does not return a status, though _status is set
          // first.
          throw new VPLMIntegException(sMsgError);
        }
      }
      else if (!_sEventName.equalsIgnoreCase("ModifyAttribute"))
      {
        // The product access check runs only when the relationship read as visible, that is "true"
        // in any case.
        if (_isRelVPMVisible.equalsIgnoreCase(Boolean.TRUE.toString()))
        {
          // checkForProductAccess either returns 0 or throws, so a return here leaves _status at
          // 0.
          _status = checkForProductAccess(context, _rel.getBacksideObject(), synchroParam);
        }
      }
    }
    VPLMIntegTraceUtil.trace(context, "VPLMIntegEBOMAttrModifCheckTrigger.mxMain _status: " + _status);
    return _status;
  }

  /**
   * Check if the connection between the EBOM Part and the sub object is
   * modifiable or not.
   * 
   * @param context
   *          : the current context
   * @param args
   *          : trigger arguments
   */
  public int verifyAttributeModification(Context context, String[] args) throws VPLMIntegException
  {
    // The sync flag is read again here so the guard below sees the current value before
    // initVariables runs.
    try 
    {
      _sSyncEnvVar = MqlUtil.mqlCommand(context, "get env $1", new String [] {"VPLMInteg-DuringSyncExecution"});
    } catch (FrameworkException e)
    {
        throw new VPLMIntegException(e);
    }
    if ((_sSyncEnvVar.indexOf(Boolean.TRUE.toString()) == -1) &&
        (VPLMIntegSessionUtils.isContextApplicationVPLMSYNC(context) == false) && 
        (isCommandGoToProduction(context) == false))
    {
      initVariables(context);
      // Only attribute modifications are checked, and other events return the current _status. The
      // checks run in order: denial of mapped or visibility attributes, then the phantom quantity
      // multiple, then product access. A denial at one step skips the later steps.
      if (_sEventName.equalsIgnoreCase("ModifyAttribute"))
      {
        VPLMIntegParamObject synchroParam = VPLMIntegParamObject.getInstance(context, "VPLMInteg-SynchParameters", "vplm");
        if (VPMUtil.isPartConfiguredWithPUEECOSyncEnv(context, _fromBO)) {
          VPLMIntegTraceUtil.trace(context, "VPLMIntegEBOMAttrModifCheckTrigger.verifyAttributeModification: part and PUEECOSync envir, no check about relationShip here");
          return 0;
        }
        else if (!MatrixUtil.isPartTriggerNeedToBeExecuted(context, _fromBO, synchroParam) ||
        		 VPLMIntegChangeUtil.isChangeControl(context, _fromBO))
        {
          VPLMIntegTraceUtil.trace(context, "VPLMIntegEBOMAttrModifCheckTrigger.verifyAttributeModification: Disable check on VPMControl in trigger for 'Change Control' objects");
          return 0;
        }
      
        String prefixMsgError ="";
      	
        boolean toDeny = false;
        // The localized event name fills the first slot of the controlled-object message.
        String sEvent = VPLMIntegrationReporter.getMessage(context, "emxVPLMSynchroStringResource", "emxVPLMSynchro.Event.ModifyAttribute", new Object[0]);
        
        if (toDenyAttribModification(context,synchroParam))
        	toDeny = true;
    
        if (toDeny)
        {
          String sErrorMsg = VPLMIntegrationReporter.getMessage(context,"emxVPLMSynchroStringResource",
                                    "emxVPLMSynchro.Error.isVPLMControlled",
                                    new Object[] { sEvent, _fromBO.getSelectableValue("name")+" "+_fromBO.getSelectableValue("revision") });

          try
          {
            // The message is posted through the MQL error command, and the trigger's status comes
            // from the _status of 1 set below.
            MqlUtil.mqlCommand(context, "error $1", new String[] { sErrorMsg });
          } catch (FrameworkException ex)
          {
            throw new VPLMIntegException(ex);
          }
          _status = 1;
        }
        else
        {
          // Quantity modification on a phantom must respect its multiplier.
          toDeny = false;
  
          if(!checkQuantityForPhantomMultiplier(context, synchroParam))
          {
            toDeny = true;
          }
  
          if (toDeny)
          {
            // This message names the relationship's foreside object together with the multiplier
            // that failed.
            VPLMBusObject fromBO = _rel.getForesideObject();
            String sErrorMsg = VPLMIntegrationReporter.getMessage(context,
                                      "emxVPLMSynchroStringResource",
                                      "emxVPLMSynchro.Error.QuantityShouldBeOfPhantomMultiplier",
                                      new Object[] { fromBO.getSelectableValue("name")+" "+fromBO.getSelectableValue("revision"), String.valueOf(_phantomMultiplier)});
            try
            {
              MqlUtil.mqlCommand(context, "error $1", new String[] { sErrorMsg });
            } catch (FrameworkException ex)
            {
              throw new VPLMIntegException(ex);
            }
            _status = 1;
          }
          else
          {
            // The access check on the mapped product runs only when the environment enforces
            // access rules on mapped objects.
            if (VPLMIntegrationEnvVariable.isEnforceCheckAccessRulesOnMappedObject(context))
            {
              if(VPLMxIntegrationUtilities.isMappedRelAttributeModified(context,synchroParam,_rel,_sEventName,_sAttrName,true)||
                 _sAttrName.equals("isVPMVisible"))
              {
                // && binds tighter than ||, so the check runs in two cases. Either the
                // relationship has a VPLMProjection connection and is visible, or isVPMVisible
                // itself is being set to true.
                if (!_rel.getOutgoingRelatedConnections("VPLMInteg-VPLMProjection", null, null, null).keySet().isEmpty()&&
                    _isRelVPMVisible.equalsIgnoreCase(Boolean.TRUE.toString())||
                    _sAttrName.equals("isVPMVisible") && (Boolean.TRUE.toString()).equalsIgnoreCase(_sNewAttrValue))
                {
                  _status = checkForProductAccess(context, _rel.getBacksideObject(), synchroParam);
                }
              }
            }
          }
        }
      }
    }
    VPLMIntegTraceUtil.trace(context, "VPLMIntegEBOMAttrModifCheckTrigger.verifyAttributeModification _status: " + _status);
    return _status;
  }
  
  /**
   * Gives true in two cases. One is when isVPMVisible is being changed and the part is
   * CAD-controlled or the connection is VPM-controlled. The other is when the changed attribute is
   * a mapped relationship attribute.
   */
  private boolean toDenyAttribModification(Context context, VPLMIntegParamObject paramObj) throws VPLMIntegException
  {
	  //test if synchro on CAD controlled 
	boolean toDeny = false;
    VPLMBusObject fromBO = _fromBO;
    // Without a from-object id the backside object of the relationship is used for the
    // controlling-status lookup.
    if(null == fromBO)
  	 fromBO = _rel.getBacksideObject();
    String controllingBOstatus = (new VPLMIntegControllingObjectFinder()).getControllingBOstatus(context, fromBO, null);
    // A controlling status of exactly "VPLM" or "DEC" counts as CAD-controlled.
    boolean isCadControlled = (controllingBOstatus.equals("VPLM") || controllingBOstatus.equals("DEC"));
    
    if((_sAttrName.equals("isVPMVisible") && (isCadControlled || VPMUtil.isVPMControlledConnection(context, paramObj, _rel))
         || VPLMxIntegrationUtilities.isMappedRelAttributeModified(context, paramObj, _rel, _sEventName, _sAttrName)))
    	toDeny = true;
   	return toDeny;
  }

  /**
   * Gives false only for a Quantity change whose mapped child is a phantom and whose new value is
   * not a whole multiple of the phantom multiplier. Other attributes, empty values, unmapped
   * relationships and non-phantoms give true.
   */
  private boolean checkQuantityForPhantomMultiplier(Context context, VPLMIntegParamObject synchroParam) throws VPLMIntegException
  {
    boolean checkSucceeded = true;
    
    /*
     * Check the quantity modification for Phantoms. If Phantom then the quantity should be a
     * multiple of its creation. Otherwise quantity modification must be denied.
     */
    if(_sAttrName.equals(DomainConstants.ATTRIBUTE_QUANTITY) && null !=_sNewAttrValue && !_sNewAttrValue.isEmpty())
    {
      // With no mapping relation for this relationship type there is nothing to compare, so the
      // check passes.
      String mappingRelId = synchroParam.getMappingRelationForRel(context, _rel.getBasicTypeName(), true);
      if(null!=mappingRelId && !mappingRelId.isEmpty())
      {
        // Get Equivalent Mapping rel
        Set<VPLMBusConnection> mappedRels = _rel.getOutgoingRelatedConnections(mappingRelId, null, null, null).keySet();
        
        // Assuming that an EBOM relationship is mapped only by one relationship.
        if(!mappedRels.isEmpty())
        {
          // Only the first connection the set returns is checked.
          final VPLMBusConnection t_mappedRel = mappedRels.iterator().next();
          final VPLMBusObject t_backSideObj = t_mappedRel.getBacksideObject();
          final VPLMBusObject t_foresideObj = t_mappedRel.getForesideObject();
          
          if(VPLMIntegSynchronizerObject.isPhantomInVPLM(t_backSideObj))
          {
            // The quantity must be a multiple of the phantom multiplier, otherwise deny.
            final int t_phantomConstant = VPLMIntegRelationshipSyncAdapter.getPhantomMultiplier(context, synchroParam,
                    VPLMxIntegrationUtilities.getMappedObjectBO(context,_fromBO), t_mappedRel, t_foresideObj);
            
            // The value is parsed as a double and truncated toward zero. So "6.9" becomes 6, and
            // with multiplier 3 gives 6 % 3 = 0 and passes, while "7" gives 1 and fails.
            final int t_quantityValue = (Double.valueOf(_sNewAttrValue)).intValue();
            if((t_quantityValue % t_phantomConstant)!=0)
            {
              // The failing multiplier is kept for the error message in
              // verifyAttributeModification.
              _phantomMultiplier = t_phantomConstant;
              checkSucceeded = false;
            }
          }
        }
      }
    }
    
    return checkSucceeded;
  }
  
  /**
   * The action changes the relationship only when it is the part type's navigation relation and
   * not a mapping relation, and the part is VPM-controlled. It then sets isVPMVisible to "FALSE"
   * when no farthest duplicate exists in the part's clone chain.
   */
  public int setVPMVisible(Context context, String[] args) throws VPLMIntegException
  {
    try  
    {
      _sSyncEnvVar = MqlUtil.mqlCommand(context, "get env $1", new String [] {"VPLMInteg-DuringSyncExecution"});
      if ((_sSyncEnvVar.indexOf(Boolean.TRUE.toString()) == -1) &&
          (VPLMIntegSessionUtils.isContextApplicationVPLMSYNC(context) == false) && 
          (isCommandGoToProduction(context) == false))
      {
        initVariables(context);

        if (_rel != null)
        {
          if (VPMUtil.isPartConfiguredWithPUEECOSyncEnv(context, _fromBO)) {
            VPLMIntegTraceUtil.trace(context, "VPLMIntegEBOMAttrModifCheckTrigger.setVPMVisible: from part is configured with PUEECO, no check about relationShip here");
            return 0;
          }
          else if (!MatrixUtil.isPartTriggerNeedToBeExecuted(context, _fromBO, null) ||
        		    VPLMIntegChangeUtil.isChangeControl(context, _fromBO))
          {
            VPLMIntegTraceUtil.trace(context, "VPLMIntegEBOMAttrModifCheckTrigger.setVPMVisible: Disable check on VPMControl in trigger for 'Change Control' objects.");
            return 0;
          }
          String relationTypeName = _rel.getBasicTypeName();
          VPLMIntegParamObject synchroParam = VPLMIntegParamObject.getInstance(context, "VPLMInteg-SynchParameters", "vplm");
          boolean isMappedRel = synchroParam.isMappingRelation(relationTypeName);

          if (relationTypeName.equals(synchroParam.getNavigationRelation(context, _fromBO.getBasicTypeName())) && !isMappedRel)
          {
            // The list starts with the part and follows clone originals. It stops when none is
            // left or the next one is already listed, so a chain A→B→A yields [A, B] and ends.
            List<VPLMBusObject> list = new ArrayList<VPLMBusObject>();
            list.add(_fromBO);
            VPLMBusObject clonedBOi = MatrixUtil.getCloneOriginalObject(_fromBO);
            while (clonedBOi != null)
            {
              list.add(clonedBOi);
              VPLMBusObject t_clonedBOii = MatrixUtil.getCloneOriginalObject(clonedBOi);
              clonedBOi = !list.contains(t_clonedBOii) ? t_clonedBOii : null;
            }

            if (VPMUtil.isVPMControlledObject(context, _fromBO))
            {
              VPLMBusObject vplmBO = VPLMxIntegrationUtilities.getMappedObjectBO(context, _fromBO);
              // The attribute is written only when this lookup over the clone chain and the mapped
              // object finds nothing.
              VPLMBusObject bo = MatrixUtil.findFarthestDuplicate(context, list, vplmBO, "Part Specification");

              if (null == bo)
              {
	              // mark the session as in sync while the attribute is written
	              context.setCustomData("IS_IN_SYNC", "true");
	              try {
	                _isRelVPMVisible = "FALSE";
	                // The write happens while IS_IN_SYNC is set. The finally block removes that
	                // flag and restores the saved application even if the write throws.
	                _rel.setAttributeValue("isVPMVisible",_isRelVPMVisible);
	              } finally {
	                context.removeFromCustomData ("IS_IN_SYNC");
	                // Keep App context unchanged
	                context.setApplication(_sApp);
	              }
              }
            }
          }
        }
      }
      VPLMIntegTraceUtil.trace(context, "VPLMIntegEBOMAttrModifCheckTrigger.setVPMVisible _status: " + _status);
    } catch (MatrixException ex)
    {
      throw new VPLMIntegException(ex);
    }
    return _status;
  }

  /**
   * Returns this instance's _status, which is 0 unless an earlier call on the same object set it.
   * In unit-test mode for action triggers it always returns 0.
   */
  public int setIsVPMVisible(Context context, String[] args) throws VPLMIntegException
  {
    int status = 0;

    if (!VPLMIntegrationEnvVariable.isJPOunitTestModeActiveForActionTrigger(context))
    {
      status = _status;
    }
    return status;
  }

  /**
   * Reads its own environment variables rather than instance fields and has no go-to-production
   * guard. Returns 1 with an MQL error when the from-part is mapped to a core reference whose
   * usage is '3DPart', and otherwise runs the hybrid sync check.
   */
  public static int checkProductType(Context context, String[] args) throws VPLMIntegException
  {
    try {
      
    int status = 0;
    if(!VPLMIntegrationEnvVariable.isJPOunitTestModeActiveForCheckTrigger(context)) 
    {
      String _sSyncEnvVar = MqlUtil.mqlCommand(context, "get env $1", new String [] {"VPLMInteg-DuringSyncExecution"});
      if ((_sSyncEnvVar.indexOf(Boolean.TRUE.toString()) == -1) &&
          (VPLMIntegSessionUtils.isContextApplicationVPLMSYNC(context) == false)) 
      {
        String sFromObjectId = MqlUtil.mqlCommand(context, "get env $1;", new String[]{"FROMOBJECTID"});
        VPLMBusObject fromBO = new VPLMBusObject(context, sFromObjectId);
        VPLMIntegParamObject vplmParam = VPLMIntegParamObject.getInstance(context, "VPLMInteg-SynchParameters", "vplm");
        boolean execTrigger = MatrixUtil.isPartTriggerNeedToBeExecuted(context, fromBO, vplmParam);
        if (execTrigger)
        {
        	// check whether the Part is mapped to a 3D Part
        	String mappingRel = vplmParam.getMappingRelationForBus(context, fromBO.getBasicTypeName());
        	// The filter keeps only mapped core references whose usage attribute equals '3DPart'.
        	String where = "attribute["+IRPCNaming.ATTRIB_PLMENTITY_V_USAGE+"] == '3DPart'";
        	Set<VPLMBusObject> configdSet = fromBO.getOutgoingRelatedObjects(mappingRel, null, IRPCNaming.TYPE_PLMCOREREFERENCE, where).keySet();
	        if(!configdSet.isEmpty())
    	    {
        		status = 1;
        		String sEvent = MqlUtil.mqlCommand(context, "get env $1;", new String[]{"EVENT"});
	        	String sErrorMsg = VPLMIntegrationReporter.getMessage(context, "emxVPLMSynchroStringResource",
	                                                              "emxVPLMSynchro.Error.3DPartMod",
	                                                              new Object[] { sEvent,
	                                                        	                 fromBO.getSelectableValue("name")+" "+fromBO.getSelectableValue("revision") });
	        	MqlUtil.mqlCommand(context, "error $1", new String[] { sErrorMsg });
    	    }
        }
        // check if hybrid synchro 
        if (status==0 )
        status = checkForHybridSync(context);

      }
      VPLMIntegTraceUtil.trace(context, "VPLMIntegEBOMAttrModifCheckTrigger.checkProductType status: " + status);
    }
    return status;
    } catch (MatrixException ex)
    {
        throw new VPLMIntegException(ex);
    }
  }

  /**
   * Returns 1 with an MQL error when the from-object has a connected DEC object and the to-object
   * has a mapped object, a case this method calls hybrid sync. Otherwise it returns 0.
   */
  private static int checkForHybridSync(Context iContext) throws VPLMIntegException
  {
      int status = 0;
    try
    {
      String sFromObjectId = MqlUtil.mqlCommand(iContext, "get env $1;", new String[]{"FROMOBJECTID"});
      VPLMBusObject fromBO = new VPLMBusObject(iContext, sFromObjectId);
      VPLMBusObject decObject = MatrixUtil.getConnectedDECObject(iContext, fromBO);
      if (decObject != null)
      {
          String sToObjectId = MqlUtil.mqlCommand(iContext, "get env $1;", new String[]{"TOOBJECTID"});
          VPLMBusObject toBO = new VPLMBusObject(iContext, sToObjectId);
          // A to-object with a mapped object is what marks the edit as hybrid.
          if (VPLMxIntegrationUtilities.getMappedObjectBO(iContext, toBO) != null)
          {
            //HYBRID sync is detected
            status = 1;
            String sEvent = MqlUtil.mqlCommand(iContext, "get env $1;", new String[]{"EVENT"});
            String sErrorMsg = VPLMIntegrationReporter.getMessage(iContext, "emxVPLMSynchroStringResource",
                    "emxVPLMSynchro.Error.HybridSyncCheck",
                    new Object[] { sEvent, toBO, fromBO });
            MqlUtil.mqlCommand(iContext, "error $1", new String[] { sErrorMsg });
          }
      }
    }
    catch (FrameworkException ex)
    {
        throw new VPLMIntegException(ex);
    }
    
    return status;
  }
  
/**
 * Check if access to the product mapped on the given object is granted.
 * @param iContext
 * @param bobj
 * @param vplmParam
 * @throws VPLMIntegException if access is denied
 */
  private static int checkForProductAccess(Context iContext, VPLMBusObject bobj, VPLMIntegParamObject vplmParam) throws VPLMIntegException
  {
    VPLMIntegTraceUtil.trace(iContext, ">>VPLMIntegEBOMAttrModifCheckTrigger.checkForProductAccess");
    int status = 0;
    
    if (VPLMIntegrationEnvVariable.isEnforceCheckAccessRulesOnMappedObject(iContext))
    {
      // An access status of 1 means denied. The denial throws only when the object has mapped
      // core-reference objects; without them the method returns 0.
      int requestAccess = MatrixUtil.getMappedProductAccessStatus(iContext, bobj, null, vplmParam);
      if (requestAccess == 1) // Access Denied
      {
        Set<VPLMBusObject> traceCompObj = null;
        traceCompObj = bobj.getOutgoingRelatedObjects(vplmParam.getMappingRelationForBus(iContext,bobj.getBasicTypeName()),
                      null, IRPCNaming.TYPE_PLMCOREREFERENCE, null).keySet();
        if(!traceCompObj.isEmpty())
        {
          final String errorMessage = VPLMIntegrationReporter.getMessage(iContext, "emxVPLMSynchroStringResource", "emxVPLMSynchro.Failed.PLM_SecurityDenied",
                                              new Object[] { traceCompObj.iterator().next() });
          status = 1;
          throw new VPLMIntegException(errorMessage);
        }
      }
      VPLMIntegTraceUtil.trace(iContext, ">>VPLMIntegEBOMAttrModifCheckTrigger.checkForProductAccess");
    }
    
    return status;
  }

}
