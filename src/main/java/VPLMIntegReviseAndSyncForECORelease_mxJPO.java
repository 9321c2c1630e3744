import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.dassault_systemes.vplmintegration.util.session.VPLMIntegCollaborationSession;
import com.matrixone.vplmintegration.engine.VPLMIntegSynchronizeEngine;
import com.matrixone.vplmintegration.engine.VPLMIntegSynchronizeEngineFactory;
import com.matrixone.vplmintegration.modeler.PLMxIntegUtilityModeler;
import com.matrixone.vplmintegration.util.VPLMIntegParamObject;
import com.matrixone.vplmintegration.util.VPLMIntegSessionUtils;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegration.util.VPLMxIntegrationUtilities;
import com.matrixone.vplmintegration.util.VPMUtil;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationReporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.JPO;

public class VPLMIntegReviseAndSyncForECORelease_mxJPO {

	/**
	 * Context object.
	 */
	Context m_context = null;

	/**
	 * ENOVIA Modeler session.
	 */
	PLMCoreModelerSession m_session = null;

	/**
	 * Transaction indicator.
	 */
	boolean m_myTrans = true;

	/**
	 * Root object to manage
	 */
	VPLMBusObject busObjToSync = null;
	
	 /**
     * Synchronization parameter object.
     */
    VPLMIntegParamObject m_paramObj = null;	

	/**
	 * Revises and synchronizes the object given as first argument.
	 * 
	 * @param context
	 * @param args
	 * @return the synchronization status
	 * @throws VPLMIntegException
	 */
	public int mxMain(Context context, String[] args) throws VPLMIntegException {
		return execute(context, args);
	}

	/**
	 * Starts the transaction, opens the PLM session and reads the root object.
	 * 
	 * @param iContext
	 * @param args
	 * @throws VPLMIntegException
	 */
	private void init(Context iContext, String args[]) throws VPLMIntegException {
		m_context = iContext;

		// Set the transaction frame.
		try {
			VPLMIntegTraceUtil.traceMethodCall(m_context,
					"VPLMIntegReviseAndSyncForECORelease_mxJPO.init",
					"Context.start", true);
			// A transaction is opened here. If starting fails, m_myTrans turns false, and commit
			// and abort are then left out while the session is still used.
			m_context.start(true);
			VPLMIntegTraceUtil.traceMethodReturn(m_context,
					"VPLMIntegReviseAndSyncForECORelease_mxJPO.init",
					"Context.start");
		} catch (Exception e) {
			m_myTrans = false;
		}

		// Open the PLM session.
		m_session = VPLMIntegSessionUtils.getSession(m_context,null);
		try {
			m_session.openSession();
		} catch (Exception e) {
			// The cause is not kept. Only this fixed message reaches the caller.
			throw new VPLMIntegException(
					"ERROR: Failed to open PLMCoreModelerSession");
		}
		
		// Retrieve the root object from the arguments
		if(args != null && args.length > 0) {
			busObjToSync = new VPLMBusObject(m_context, args[0]);
		}
		
		//Initialize PLMx integration synchronization parameters.
        m_paramObj =  VPLMIntegParamObject.getInstance(m_context, "VPLMInteg-SynchParameters", "vplm"); 
	}

	private void close() throws VPLMIntegException {
		try {
			// Commits only a transaction this class started. The PLM session is closed in every
			// case.
			if (m_myTrans) {
				VPLMIntegTraceUtil.traceMethodCall(m_context,
						"VPLMIntegReviseAndSyncForECORelease_mxJPO.close",
						"Context.commit");
				m_context.commit();
				VPLMIntegTraceUtil.traceMethodReturn(m_context,
						"VPLMIntegReviseAndSyncForECORelease_mxJPO.close",
						"Context.commit");
			}
			m_session.closeSession(true);
		} catch (Exception e) {
			throw new VPLMIntegException(
					"ERROR: Failed to close PLMCoreModelerSession");
		}
	}

	private void abort() {
		try {
			if (m_myTrans) {
				m_context.abort();
			}
			m_session.closeSession(true);
		} catch (Exception e) {
			VPLMIntegTraceUtil.trace(m_context, "ERROR: Failed to abort the transaction");
		}
	}

	/**
	 * Revises the object given as first argument and synchronizes the revision.
	 * 
	 * @param iContext
	 * @param args
	 * @return the synchronization status
	 * @throws VPLMIntegException
	 */
	public int execute(Context iContext, String args[])
			throws VPLMIntegException {

		VPLMIntegTraceUtil.trace(iContext,"VPLMIntegReviseAndSyncForECORelease.execute" );
		init(iContext, args);
		
		int synchronize;
		try {
			// The revision is created first, and the object it returns becomes the root that is
			// synchronized afterwards.
			busObjToSync = createRevision(busObjToSync);
			synchronize = synchronize(m_context, args);
		} catch (VPLMIntegException | RuntimeException e) {
			abort();
			throw e;
		}

		// Commit happens only after both revision and synchronization succeeded.
		close();
		VPLMIntegTraceUtil.trace(iContext,"VPLMIntegReviseAndSyncForECORelease.execute" );
		return synchronize;
	}

        /**
         * Method called from ODT to synchronize a dynamic revision
         * @param context
         * @param sParentId
         * @return the synchronization status
         * @throws VPLMIntegException
         */
        public int executeFromODT(Context context, String sParentId)
                        throws VPLMIntegException {

                VPLMIntegTraceUtil.trace(context,"VPLMIntegReviseAndSyncForECORelease.execute" );
                
                String actualParentId = sParentId;

                // "PLMIDv2(" and "PLMIDv0(" are 8 characters long. When a comma sits at index 40,
                // the 32 characters between them, indexes 8 to 39, are used as the id.
                if( (sParentId.startsWith("PLMIDv2(") || sParentId.startsWith("PLMIDv0(") ) && sParentId.length() > 40 && sParentId.charAt(40) == ',' ) {
                        actualParentId = sParentId.substring(8,40);
                }

                String[] args = new String[]{actualParentId};
                init(context, args);
                
                int synchronize;
                try {
                        busObjToSync = createRevision(busObjToSync);
                        synchronize = synchronize(m_context, args);
                } catch (VPLMIntegException | RuntimeException e) {
                        abort();
                        throw e;
                }

                close();
                VPLMIntegTraceUtil.trace(context,"VPLMIntegReviseAndSyncForECORelease.execute" );
                return synchronize;
        }

	
	/**
	 * Create a revision on source VPM object.
	 * 
	 * @param iBusObjToSync
	 *        VPMReference to revise
	 * @return VPLMBusObject revised object
	 * @throws VPLMIntegException
	 *             if an error occured
	 */
	@SuppressWarnings("unchecked")
	private VPLMBusObject createRevision(VPLMBusObject iBusObjToSync)
			throws VPLMIntegException {
		
		// Save the synchronization status
		updateStatus(iBusObjToSync);
		
		// Instantiate environment for synchronization tool
		VPLMIntegrationReporter oReport = new VPLMIntegrationReporter();
		PLMxIntegUtilityModeler oUtilityModeler = null;
		
		try {
			// The utility modeler is optional. If it cannot be obtained, null is passed on to the
			// collaboration session.
			oUtilityModeler= (PLMxIntegUtilityModeler)m_session.getModeler("com.matrixone.vplmintegration.modeler.PLMxIntegUtilityModeler");
		} catch (Exception e) {
			//if this modeler do not exist then skip it.
			e.printStackTrace();
		}
  		// Create revision
		VPLMIntegCollaborationSession plmSession = VPLMIntegCollaborationSession.getInstance(m_context, m_session, m_paramObj, oUtilityModeler, oReport, null, null);
		List<Map.Entry<VPLMBusObject, VPLMBusObject>> oListRev = (List<Map.Entry<VPLMBusObject, VPLMBusObject>>)VPMUtil.createVPMReferenceRevision(plmSession, iBusObjToSync, null, new Hashtable<String, Object>(0), false);
		
		// The key of the first returned pair is used as the revised object.
		return oListRev.get(0).getKey();
	} 

	/**
	 * Updates the change status of the object.
	 * 
	 * @param iBusObjToSync
	 * @throws VPLMIntegException
	 */
	private void updateStatus(VPLMBusObject iBusObjToSync) throws VPLMIntegException {
		// The change status is recorded before the revision is created.
		VPLMxIntegrationUtilities.manageChangeStatus(m_context, m_session, m_paramObj, iBusObjToSync);
	}
	
	/**
	 * Synchronizes the root object.
	 * 
	 * @param iContext
	 * @param args
	 * @return 0
	 * @throws VPLMIntegException
	 */
	private int synchronize(Context iContext, String[] args)
			throws VPLMIntegException {
		
		VPLMIntegTraceUtil.trace(iContext,"VPLMIntegReviseAndSyncForECORelease.synchronize" );

    	Map programMap = null;
    	// Without arguments or a root object nothing is synchronized, and 0 is still returned.
    	if(args != null && args.length > 0 && busObjToSync != null) {
    		VPLMIntegSynchronizeEngine oBestSyncEngine = null;
    		try {
    			// SYNC_DEPTH "1" limits synchronization to the root's first level.
    			// SYNC_AND_TRANSFER "No" synchronizes without transfer.
    			programMap = new Hashtable(4);
    			Map<String, VPLMBusObject> oMapIdToBusObj = VPLMBusObject.findObjects(iContext, Arrays.asList(new String[] {busObjToSync.getIdForADK()}));
    			List<VPLMBusObject> oListSelectId = new ArrayList<VPLMBusObject>();  
    			programMap.put("ROOTID", busObjToSync.getIdForADK());
    			programMap.put("SYNC_DEPTH", "1");
    			programMap.put("SYNC_AND_TRANSFER", "No");
    			// IDLIST is passed only when the new reporter is inactive.
    			if(!VPLMIntegrationEnvVariable.isNewReporterActive(iContext)) {
    				oListSelectId.add(oMapIdToBusObj.get(busObjToSync.getIdForADK()));
    				programMap.put("IDLIST", oListSelectId);
    			}
    			String[] packedArgs = JPO.packArgs(programMap);

    			oBestSyncEngine = VPLMIntegSynchronizeEngineFactory.getSynchronizerEngine(iContext,"VPLM");

    			oBestSyncEngine.initialize(iContext, packedArgs);
    			oBestSyncEngine.execute(iContext);
    			oBestSyncEngine.finalizeSync(iContext);
    		} catch (Exception e) {
    			// On failure, finalizeSync is attempted once more and its errors are ignored, so
    			// the first failure is what gets wrapped.
    			try { if (oBestSyncEngine != null) oBestSyncEngine.finalizeSync(iContext); } catch (Exception e1) {}
    			throw new VPLMIntegException(e);
    		}

    	}
    	VPLMIntegTraceUtil.trace(iContext,"VPLMIntegReviseAndSyncForECORelease.synchronize" );
    	
		return 0;
	}

}
