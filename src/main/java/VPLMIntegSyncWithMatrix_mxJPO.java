/*
 * Synchronizes one VPM reference through one of three paths chosen per call: a clone-context
 * engine, an engine selected by a "VPLM_API" key in the packed arguments, or a legacy path that
 * calls VPMBOMProcSynchronize directly. The engine paths run initialize, execute, then
 * finalizeSync, and call finalizeSync again on failure before wrapping the error. The legacy path
 * expects three plain strings and opens, commits or aborts a transaction only when none was
 * already active. executeFromODT turns an object identifier and an optional data string into that
 * three-string form and then calls execute.
 */
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.vplmintegration.engine.VPLMIntegSynchronizeEngine;
import com.matrixone.vplmintegration.engine.VPLMIntegSynchronizeEngineFactory;
import com.matrixone.vplmintegration.remoteProc.VPMBOMProcSynchronize;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationReporter;

import java.util.Hashtable;
import java.util.Map;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

public class VPLMIntegSyncWithMatrix_mxJPO {           
    
    /**      	
	* Constructor.
	*
	* @grade 0
	*/
	public VPLMIntegSyncWithMatrix_mxJPO () {
	
	}

	/**   
    * This method is executed if a specific method is not specified.
    *
    * @param context the eMatrix <code>Context</code> object
    * @param args String array of arguments
    * @throws VPLMIntegException if the operation fails
    * @grade 0
    */
	public Map mxMain(Context context, String[] args) throws VPLMIntegException 
    {
      return execute(context, args);
    }


	/**   
    * This method is the entry point to the JPO.
    *
    * @param context the eMatrix <code>Context</code> object
    * @param args String array of arguments
    * @throws VPLMIntegException if the operation fails
    * @grade 0
    */
	public static Map execute(Context context, String[] args) throws VPLMIntegException
    {
      VPLMIntegTraceUtil.trace(context, ">> VPLMIntegSyncWithMatrix.execute");

	  final String METHOD = "VPLMIntegSyncWithMatrix_mxJPO.execute";

      Map returnMap = null;

      // Manage new reporter.    
      VPLMIntegrationReporter.setIsNewReportActive(context); 
	  Map paramMap = new Hashtable(0);

	  // Unpack JPO args to check if the call comes from the SDK
       try {    
           // Legacy callers pass plain strings; if unpacking throws, the trace is printed and
           // paramMap stays the empty table, so the legacy branch runs unless clone-context mode
           // is active.
           paramMap = (Map) JPO.unpackArgs(args);
       } catch (Exception ex) {
           ex.printStackTrace();
       }
       
       
       VPLMIntegSynchronizeEngine synchronizer = null;
	   // Checked first, so clone-context mode wins even when the arguments carry the "VPLM_API"
	   // key.
	   if(VPLMIntegrationEnvVariable.isCloneContextforWriteActive(context)){
           try {
               synchronizer = VPLMIntegSynchronizeEngineFactory.getSynchronizerEngine(context, "VPLM");
                synchronizer.initialize(context, args); 
                returnMap = synchronizer.execute(context);
                synchronizer.finalizeSync(context);
           } catch (Exception ex) {
               // Also runs when finalizeSync itself threw above, so it may be called twice; any
               // second failure is ignored so that the original cause is the one wrapped.
               try { if (synchronizer != null) synchronizer.finalizeSync(context); } catch (Exception e1) {}
               throw new VPLMIntegException(ex);
           }
       } else if (paramMap !=null && paramMap.containsKey("VPLM_API")) {

            try {
                synchronizer = VPLMIntegSynchronizeEngineFactory.getSynchronizerEngine(context, "VPLM_API");
                synchronizer.initialize(context, args); 
                returnMap = synchronizer.execute(context);
                synchronizer.finalizeSync(context);
           } catch (Exception ex) {
               try { if (synchronizer != null) synchronizer.finalizeSync(context); } catch (Exception e1) {}
               throw new VPLMIntegException(ex);
           }

	      }
		else {
        // Check args
        if( ( args == null ) || ( args.length != 3 ) ) {
           // In the legacy path args[0] is the identifier and args[2] the data; args[1] is checked
           // for count only and is not passed on.
           throw new VPLMIntegException ( "Invalid JPO arguments." );
        }

		  // Records whether this call opened the transaction, so commit and abort below touch only
		  // a transaction it owns and leave an outer one to its caller.
		  boolean bDoTX = false;
		  try{
			 if (!context.isTransactionActive ()){
			    VPLMIntegTraceUtil.traceMethodCall(context, METHOD, "Context.start", new Object[] {true});
			    context.start(true);
			    VPLMIntegTraceUtil.traceMethodReturn(context, METHOD, "Context.start");
				bDoTX = true;
			  }
		  } catch (MatrixException e){
			 throw new VPLMIntegException(e);
		  }

        try {
        // Get the VPMReference
        if( !args[0].contains(".") ) {
          throw new VPLMIntegException( "Identifier argument about VPM Reference to be synchronized must be a business object id." );
        }


           Object[] oArgs = new Object[3];
           oArgs[0] = context; // eMatrix <code>Context</code>
           oArgs[1] = new Object[]{args[0]}; // Rootid

           //Get the data from arg 2
           oArgs[2] = args[2].split("&");
           VPMBOMProcSynchronize vbSync = new VPMBOMProcSynchronize();
           Object[] oResults = vbSync.invoke(oArgs);
           if (oResults != null && oResults.length > 0) {
              // Reads the first element of the first result, which must itself be an Object[]
              // whose first entry is a String.
              String recVal =     (String) ((Object[]) oResults[0])[0];
              VPLMIntegTraceUtil.trace(context, "----------------------------");
              VPLMIntegTraceUtil.trace(context, recVal);
              VPLMIntegTraceUtil.trace(context, "----------------------------");
              // A status text beginning with "ERROR" counts as failure; the throw lands in the
              // catch below, which aborts the owned transaction.
              if(recVal.startsWith("ERROR")){
                 throw new VPLMIntegException(recVal);
              }else{
				   if (bDoTX){
					   VPLMIntegTraceUtil.traceMethodCall(context, METHOD, "Context.commit");
				       context.commit();
				       VPLMIntegTraceUtil.traceMethodReturn(context, METHOD, "Context.commit");
				   }
             }

           } else {
              throw new VPLMIntegException("ERROR: No results returned from Sync.");
           }
        } catch (Exception ex2) {
			try{
				 if (bDoTX){
					 VPLMIntegTraceUtil.traceMethodCall(context, METHOD, "Context.abort");
					 context.abort();
					 VPLMIntegTraceUtil.traceMethodReturn(context, METHOD, "Context.abort");
				 }
			}catch (MatrixException e1){} // on ne fait rien
           throw new VPLMIntegException(ex2);
        }
	  }
      VPLMIntegTraceUtil.trace(context, "<< VPLMIntegSyncWithMatrix.execute");
      // On the legacy path returnMap is never assigned, so success returns null.
      return returnMap;
    }

	  /**   
    * Entry point from ODT.
    *
    * @param context the eMatrix <code>Context</code> object
    * @param args String array of arguments
    * @grade 0
    */
   public static Map executeFromODT(Context context, String[] args) throws VPLMIntegException
   { 
       System.out.println(">> VPLMIntegSyncWithMatrix.executeFromODT");

	  Map returnMap = null;

         // With no arguments execute is not called and null is returned.
         if (args.length > 0) {

            String[] params = new String[3];
            
            try {
            	VPLMBusObject vplmBOjAPI = new VPLMBusObject(context, args[0]);
            	
                	// The first slot gets the ADK id of the object, which must contain "." to pass
                	// the check in execute; the caller's identifier goes in the second slot, and
                	// the optional data goes in the third, defaulting to "".
                	params[0] = vplmBOjAPI.getIdForADK();   // Internal ID : VPM ID
                    params[1] = args[0];
                params[2] = args.length > 1 ? args[1] : ""; 

            } catch (VPLMIntegException e) {
            	e.printStackTrace();
            	throw e;
            }
            
            try {
            	System.out.println("Calling VPLMIntegSyncWithMatrix.execute(context, " + params[0] + ", " + params[1] + ", " + params[2]);
            	returnMap = execute(context, params);
            } catch (Exception e) {
               VPLMIntegTraceUtil.trace(context, "ERROR: VPLMIntegSyncWithMatrix.execute - Error setting the Result Message");
               e.printStackTrace();
               throw e;
            }
            
    		
         }
		
      System.out.println("<< VPLMIntegSyncWithMatrix.executeFromODT");
      return returnMap;
  }
}
