/*
 * Generates a resolved product structure from the id of a projection-config object, inside a
 * database transaction. For the work, the context is switched to the vplm vault with the VPLM
 * role, and afterwards the caller's vault and application role are restored. The main method
 * decides whether it owns a transaction, gets the modeler session from the reset context, passes
 * both to a resolved-structure factory, and commits only a transaction it started itself. Two
 * single-string overloads wrap it: one passes the id straight through, and the other inverts the
 * outcome, returning 0 on the known generation failure and throwing when generation succeeds.
 */
import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplmintegration.resolvedebom.VPLMIntegResolvedVPLMFactory;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.vplmintegration.util.VPLMIntegSessionUtils;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationReporter;

import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMIntegGenerateResolvedVPLM_mxJPO {
	/**
	 * Records whether this method started the transaction, so that commit and abort are applied
	 * only to a transaction it owns.
	 */
	private boolean myTrans = false;
	PLMCoreModelerSession session = null;
	
	/**
	 * Generate a ResolvedVPM Structure from a PLMProjectionConfig
	 * 
	 * @param context
	 * @param args args[0]: id of the vpmProjectionConfig object
	 * @return 0
	 * @throws VPLMIntegException 
	 * @throws MatrixException 
	 */

	public int generateResolvedVPLM(Context context, String[] args) throws VPLMIntegException, MatrixException {
		
		// Captured before the context is reset, so the paths after the generation attempt can put
		// the caller's vault and role back.
		String contextVaultName = context.getVault().toString();
		String contextApplicationRole = context.getApplication();

		//Start a new transaction if this is not a VPLM session
		
		if (null == contextApplicationRole ||
				!contextApplicationRole.equalsIgnoreCase("VPLM")) {
			try {
				
				context.start(true);
				myTrans = true;
			} catch (Exception e) {
				VPLMIntegTraceUtil.trace(context, "WARNING: Unable to start new transaction");
			}
		}
		try {
			// Switches to the vplm vault with the VPLM role; the modeler session is read from the
			// context only after this reset, so it belongs to that vault and role.
			context.resetContext(context.getUser(), context.getPassword(), "vplm", "VPLM");
			session = PLMCoreModelerSession.getPLMCoreModelerSessionFromContext(context);

		} catch (Exception e1) {
			if (myTrans) {
				context.abort();
			}
			throw new VPLMIntegException(e1);
		}
		try {
			// Covers a caller already in the VPLM role but without an open transaction, which the
			// first check skips. For example, with role "VPLM" and no active transaction, no start
			// happens above and the start is done here instead.
			if(!context.isTransactionActive()){
				myTrans = true;
				VPLMIntegTraceUtil.traceMethodCall(context,"VPLMIntegGenerateResolvedVPLM_mxJPO.generateResolvedVPLM", "Context.start",new Object[]{true});
				context.start(true);
				VPLMIntegTraceUtil.traceMethodReturn(context,"VPLMIntegGenerateResolvedVPLM_mxJPO.generateResolvedVPLM", "Context.start",new Object[]{});
			}

			String _vpmProjectionConfigId = args[0];
			VPLMBusObject vpmProjObj = new VPLMBusObject(context,_vpmProjectionConfigId);

			VPLMIntegResolvedVPLMFactory factory = new VPLMIntegResolvedVPLMFactory();
			
			VPLMIntegrationReporter.setIsNewReportActive(context);
			
			factory.initialize(session);

			//The factory generates a resolved VPM structure and returns the id of the created root.
			String _rootId = factory.generateResolvedProductStructure(context, vpmProjObj);
			
			if(_rootId !=null ){
				VPLMIntegTraceUtil.trace(context, "[VPLMIntegGenerateResolvedVPLM_mxJPO::generateResolvedVPLM] --> Resolved Product Structure generated: "+_rootId);
			}

			if (myTrans) {
				VPLMIntegTraceUtil.traceMethodCall(context,"VPLMIntegGenerateResolvedVPLM_mxJPO.generateResolvedVPLM", "Context.commit",new Object[]{});
				context.commit();
				VPLMIntegTraceUtil.traceMethodReturn(context,"VPLMIntegGenerateResolvedVPLM_mxJPO.generateResolvedVPLM", "Context.commit",new Object[]{});
			}
	
		} catch (Exception e) {
			if (myTrans) {
				context.abort();
			}
			context.resetContext(context.getUser(), context.getPassword(), contextVaultName);
			VPLMIntegSessionUtils.setContextApplication(context, contextApplicationRole);
			// generateResolvedVPLMFail compares against this exact message to treat a generation
			// failure as the expected outcome.
			throw new VPLMIntegException ("Error while Generating Resolved Product Structure",e);
		} 
		try {
			context.resetContext(context.getUser(), context.getPassword(), contextVaultName);
			VPLMIntegSessionUtils.setContextApplication(context, contextApplicationRole);
		} catch (Exception e1) {
			throw new VPLMIntegException(e1);
		}
        return 0;
	}
		
	public int generateResolvedVPLM(Context context,String args) throws VPLMIntegException, MatrixException{
		return generateResolvedVPLM(context, new String [] {args});
	}


	/**
	 * Inverted variant: returns 0 only when the caught exception's message equals, ignoring case,
	 * the generation failure message. Any other exception is wrapped and rethrown, and a run that
	 * succeeds ends in an exception.
	 */
	public int generateResolvedVPLMFail(Context context,String args) throws VPLMIntegException, MatrixException{
		
		String [] tab = new String [] {args};
		
		try{
			generateResolvedVPLM(context, tab);
		}catch(Exception exp){
			
			if("Error while Generating Resolved Product Structure".equalsIgnoreCase(exp.getMessage()))
				return 0;
			throw new VPLMIntegException(exp);
		}
		throw new VPLMIntegException("GenerateResolvedVPLM JPO has run successfully");
	}

}
