import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplm.modeler.entity.PLMxReferenceEntity;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.modeler.PLMxIntegUtilityModeler;
import com.matrixone.vplmintegration.util.VPLMIntegParamObject;
import com.matrixone.vplmintegration.util.VPLMIntegSessionUtils;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegration.util.VPLMxIntegrationUtilities;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Deletion Hook : figure what items to mark and update on VPLM side when objects are deleted in the PLM before actual deletion
 *
 */
public class VPLMIntegDeleteVPLMReference_mxJPO {
  /**
   * Hook entry point
   * @param context
   * @param args
   * @throws VPLMIntegException
   */

  public int mxMain(Context context, String[] args) throws VPLMIntegException {
    try {
      // If application is VPLM do nothing
      boolean pushContextBack = false;

      VPLMIntegTraceUtil.traceMethodCall(context, "VPLMIntegDeleteVPLMReference_mxJPO.mxMain", "Context.getApplication", new Object[0]);
      String app = context.getApplication();
      VPLMIntegTraceUtil.traceMethodReturn(context, "VPLMIntegDeleteVPLMReference_mxJPO.mxMain", "Context.getApplication", new Object[] { app });
      // A VPLM caller gets 0 back before any transaction is started.
      if ((app != null) && app.equals("VPLM"))
        return (0);

      try {
        VPLMIntegTraceUtil.traceMethodCall(context, "VPLMIntegDeleteVPLMReference_mxJPO.mxMain", "Context.start", new Object[] { true });
        context.start(true);
        VPLMIntegTraceUtil.traceMethodReturn(context, "VPLMIntegDeleteVPLMReference_mxJPO.mxMain", "Context.start", new Object[0]);
        // Set only when the transaction actually started. It decides the commit below and the
        // abort on failure; otherwise the caller's transaction is left alone.
        pushContextBack = true;
      } catch (Exception ex) {
        VPLMIntegTraceUtil.trace(context, "WARNING: Unable to start new transaction");
      }

      // get relation name from env
      String tRelName = null;

      // Defaults to true, so when RELTYPE is null every deletion is handled. A non-null relation
      // name must be a mapping relation.
      boolean needUpdate = true;

      VPLMIntegParamObject pSyncParam = VPLMIntegParamObject.getInstance(context, "VPLMInteg-SynchParameters", "vplm");
      tRelName = MqlUtil.mqlCommand(context, "get env $1;", new String[] { "RELTYPE" });

      // get cad object id from env
      String tTOId = MqlUtil.mqlCommand(context, "get env $1;", new String[] { "TOOBJECTID" });

      // get id of object to delete
      String tObjectId = MqlUtil.mqlCommand(context, "get env $1;", new String[] { "OBJECTID" });


      // Check if the relation name is not one to be mapped.
      if (tRelName != null)
        needUpdate = pSyncParam.isMappingRelation(tRelName);

      // Else do nothing
      markForUpdate: if (needUpdate && (tObjectId != null && !tObjectId.isEmpty())) {
        // CAD VPLM Reference to Mark for Update.
        VPLMBusObject tRefToMarkForUpdate = null;

        VPLMBusObject tVPMObject = new VPLMBusObject(context, tObjectId);

        // Two case. If the given id is a Cad reference, mark it for update.
        if (tVPMObject.matchWithTypes(IRPCNaming.TYPE_PLMCOREREFERENCE)) {
          tRefToMarkForUpdate = tVPMObject;
        }
        // If it is not a reference, get the current reference to this object or the main handle if this object is a plmentity. Then mark for update the main Cad
        // Reference.
        else {
          // Find current Cad Reference to compute update mark from the VPM Object.
          VPLMBusObject tMappedObject;
          // A TOOBJECTID from the environment takes precedence over looking up the mapped object.
          if (tTOId != null && !tTOId.isEmpty()) {
            tMappedObject = new VPLMBusObject(context, tTOId);
          } else {
            tMappedObject = VPLMxIntegrationUtilities.getMappedObjectBO(context, tVPMObject);
          }


          // A mapped object that is missing or does not exist leaves the reference null, which
          // ends processing below.
          if (tMappedObject != null && tMappedObject.exists()) {
            // If the object returned is not a Reference do nothing
            if (!tMappedObject.matchWithTypes(IRPCNaming.TYPE_PLMCOREREFERENCE))
              break markForUpdate;
            tRefToMarkForUpdate = tMappedObject;
          }

          // This exit guarantees the reference is non-null before its connections are read.
          if (tRefToMarkForUpdate == null)
            break markForUpdate;
        }

        Set tIngoingConnections = tRefToMarkForUpdate.getIngoingConnections(tRelName, null);

        for (Iterator iterator = tIngoingConnections.iterator(); iterator.hasNext();) {
          VPLMBusConnection checkConn = (VPLMBusConnection) iterator.next();

          // Every remaining ingoing connection is marked, so the sync updates each parent side.
          VPLMxIntegrationUtilities.markForUpdateDuringSync(context, checkConn);
        }
        // If no more relation exists
        if (tIngoingConnections.isEmpty()) {


          // should be a new one
          PLMCoreModelerSession modelerSession = VPLMIntegSessionUtils.getSession(context, null);
          // Without a modeler session the deletion step is silently skipped.
          if (modelerSession != null) {


            try {
              modelerSession.openSession();
            } catch (Exception e) {
              throw new VPLMIntegException(context, e, "emxVPLMSynchroStringResource", "emxVPLMSynchro.Error.Initialize", new Object[0]);
            }

            try {

              VPLMIntegTraceUtil.traceMethodCall(context, "VPLMIntegDeleteVPLMReference_mxJPO.mxMain", "PLMCoreModelerSession.getModeler", new Object[] { "com.matrixone.vplmintegration.modeler.PLMxIntegUtilityModeler" });
              PLMxIntegUtilityModeler utilityModeler = (PLMxIntegUtilityModeler) modelerSession.getModeler("com.matrixone.vplmintegration.modeler.PLMxIntegUtilityModeler");
              VPLMIntegTraceUtil.traceMethodReturn(context, "VPLMIntegDeleteVPLMReference_mxJPO.mxMain", "PLMCoreModelerSession.getModeler", new Object[] { utilityModeler });
              // Deletion through the utility modeler runs only when the reference has no ingoing
              // connections of the relation type. Any failure here or in the session commit aborts
              // the transaction only if this hook started it, and is reported as a security-denied
              // error.
              utilityModeler.delete(context, (PLMxReferenceEntity) tRefToMarkForUpdate.getHandlerForVPM(modelerSession), new Hashtable<String, Object>(0), null);

              // The modeler session is committed only after the delete call returns without error.
              VPLMxIntegrationUtilities.manageCommitSession(context, modelerSession);

            } catch (Exception e) {
              if (pushContextBack)
                context.abort();
              throw new VPLMIntegException(context, e, "emxVPLMSynchroStringResource", "emxVPLMSynchro.Failed.PLM_SecurityDenied", new Object[0]);

            }
          }
        }
      }

      if (pushContextBack) {
        VPLMIntegTraceUtil.traceMethodCall(context, "VPLMIntegDeleteVPLMReference_mxJPO.mxMain", "Context.start", new Object[] { true });
        context.commit();
        VPLMIntegTraceUtil.traceMethodReturn(context, "VPLMIntegDeleteVPLMReference_mxJPO.mxMain", "Context.start", new Object[0]);
      }

    } catch (MatrixException e) {
      // Only MatrixException is wrapped here; VPLMIntegException thrown above propagates
      // unchanged.
      throw new VPLMIntegException(e);
    }

    return (0);
  }
}
