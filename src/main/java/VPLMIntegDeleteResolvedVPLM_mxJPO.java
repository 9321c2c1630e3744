import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplmintegration.resolvedebom.VPLMIntegResolvedVPLMFactory;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.vplmintegration.util.VPLMIntegSessionUtils;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationReporter;

import matrix.db.Context;
import matrix.util.MatrixException;

//-----------------------------------------------------------------
// class VPLMIntegDeleteResolvedVPLM_mxJPO
//-----------------------------------------------------------------

public class VPLMIntegDeleteResolvedVPLM_mxJPO
{

	/**
	 * Flag indicating if this JPO has try to open a transaction for MQL operation
	 */
	private boolean myTrans = false;

	/**
	 * Core Modeler session
	 */
	PLMCoreModelerSession session = null;

	/**
	 * This method is use to delete the resolved structure of a Part. The context is switched to the VPLM application
	 * during the deletion and restored afterwards.
	 * 
	 * @param iContext
	 *            Context associated to current session
	 * @param paramArray
	 *            Object Id of the PLM Synchronized instance at Matrix side
	 * 
	 * 
	 * @throws VPLMIntegException
	 * @throws MatrixException
	 */
	public int deleteResolvedVPLM(Context iContext, String[] paramArray) throws VPLMIntegException, MatrixException
	{
		//switch to the VPLM context for the deletion
		String ctxName = iContext.getVault().toString();
		// For applications other than VPLM, a transaction is started before switching. If that
		// fails, it is only traced and myTrans stays false.
		String prevApplication = iContext.getApplication();
		if(prevApplication == null || !prevApplication.equalsIgnoreCase("VPLM"))
		{
			try 
			{
				iContext.start(true);
				myTrans = true;
			} catch (Exception exTrans) 
			{
				VPLMIntegTraceUtil.trace(iContext, "WARNING: Unable to start new transaction");
			}
		}
		try
		{
			// The context is reset to the vplm vault and the VPLM application, and the modeler
			// session is taken from it. On failure, a transaction opened here is aborted.
			iContext.resetContext(iContext.getUser(), iContext.getPassword(), "vplm",  "VPLM");
			session = PLMCoreModelerSession.getPLMCoreModelerSessionFromContext(iContext);
		}
		catch (Exception e)
		{
			if(myTrans)
				iContext.abort();
			
			throw new VPLMIntegException(e);
		}
	
		boolean isDeleteOkInPLM = true;
		try
		{
			if (!iContext.isTransactionActive())
			{
				myTrans = true;
				VPLMIntegTraceUtil.traceMethodCall(iContext, "VPLMIntegDeleteResolvedVPLM_mxJPO.deleteResolvedVPLM", "Context.start", new Object[] { true });
				iContext.start(true);
				VPLMIntegTraceUtil.traceMethodReturn(iContext, "VPLMIntegDeleteResolvedVPLM_mxJPO.deleteResolvedVPLM", "Context.start", new Object[0]);
			}
							
			final String partId = paramArray[0];
			VPLMBusObject partObj = new VPLMBusObject(iContext, partId);
		
			VPLMIntegResolvedVPLMFactory resolvedFactory = new VPLMIntegResolvedVPLMFactory();
			
	
			VPLMIntegrationReporter.setIsNewReportActive(iContext);
			resolvedFactory.initialize(session);
			// A false result is turned into an exception, so commit happens only after a
			// successful deletion.
			isDeleteOkInPLM = resolvedFactory.deleteResolvedProductStructure(iContext, partObj);
					
			if(isDeleteOkInPLM)
				VPLMIntegTraceUtil.trace(iContext, "[VPLMIntegDeleteResolvedVPLM_mxJPO::deleteResolvedVPLM] --> Resolved Product Structure deleted: ");
			else
				throw new VPLMIntegException("Resolved Product Structure not deleted");
			
			if((myTrans) && (isDeleteOkInPLM))
			{
				VPLMIntegTraceUtil.traceMethodCall(iContext, "VPLMIntegDeleteResolvedVPLM_mxJPO.deleteResolvedVPLM",
						"Context.commit", new Object[0]);
				iContext.commit();
				VPLMIntegTraceUtil.traceMethodReturn(iContext, "VPLMIntegDeleteResolvedVPLM_mxJPO.deleteResolvedVPLM",
						"Context.commit", new Object[0]);
			}
		
		}
		catch (Exception e)
		{
			if(myTrans)
				iContext.abort();
			// On failure, the vault name and application captured at entry are restored before
			// rethrowing, just as on the success path.
			iContext.resetContext(iContext.getUser(), iContext.getPassword(), ctxName);
			VPLMIntegSessionUtils.setContextApplication(iContext, prevApplication);
			
			throw new VPLMIntegException("Error while deleting Resolved Product Structure", e);
		}
		
		
		//changes context back to initial state
		try
		{
			iContext.resetContext(iContext.getUser(), iContext.getPassword(), ctxName);
			VPLMIntegSessionUtils.setContextApplication(iContext, prevApplication);
		}
		catch (Exception e)
		{
			
			throw new VPLMIntegException(e);
		}
		
		return 0;
	}
	
	
	/**
	 * Overload taking a single part id
	 * @param iContext
	 * @param partId
	 * @return 0
	 * @throws VPLMIntegException
	 * @throws MatrixException
	 */
	public int deleteResolvedVPLM(Context iContext, String partId) throws VPLMIntegException, MatrixException
	{
		// Wraps the single id as paramArray[0].
		return deleteResolvedVPLM(iContext, new String[] {partId});
		
	}
}
