/*
 * Runs a synchronization engine chosen by whether the packed arguments carry a "MATRIX_API" key,
 * and turns any failure into a result map instead of throwing. The ODT entry points build a
 * parameter table, either from "key=value" strings or from named arguments, pack it and call
 * execute; one overload then writes the outcome as an XML file under the ODT temporary directory.
 * Other entry points call a named JPO method picked by a direction string, store environment
 * variables sent from ODT, and refresh the parameter object table in a transaction of their own.
 */
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.vplmintegration.engine.VPLMIntegSynchronizeEngine;
import com.matrixone.vplmintegration.engine.VPLMIntegSynchronizeEngineFactory;
import com.matrixone.vplmintegration.util.VPLMIntegParamObject;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegrationitf.util.VPLMIntegCollaborationReporter;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationReporter;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class VPLMIntegSyncWithVPLM_mxJPO {

 
  /**
   * Main entry point.
   * @param context the eMatrix <code>Context</code> object
   * @param args    String array of arguments
   * @return a Map object
   * @grade 0
   */
  public static Map execute(Context context, String[] args) {

    	VPLMIntegTraceUtil.trace(context, "VPLMIntegSyncWithVPLM.execute");

      VPLMIntegSynchronizeEngine synchronizer = null;
	  Map returnMap = null;

      // Manage new reporter.    
      VPLMIntegrationReporter.setIsNewReportActive(context); 
	  Map paramMap = new Hashtable(0);

	try {
          // An unpack failure is caught below like any engine error; synchronizer is still null
          // then, so finalizeSync is skipped.
          paramMap = (Map) JPO.unpackArgs(args);
          if (paramMap !=null && paramMap.containsKey("MATRIX_API")) {
              synchronizer = VPLMIntegSynchronizeEngineFactory.getSynchronizerEngine(context, "MATRIX_API");
          } else {
		      synchronizer = VPLMIntegSynchronizeEngineFactory.getSynchronizerEngine(context, "MATRIX");
          }
          synchronizer.initialize(context, args); 
          returnMap = synchronizer.execute(context);
        }
        catch (Exception e)
        {
            // On failure the caller gets only these two entries, OPERATION_STATUS "false" and the
            // exception message, with no reporter entries.
            returnMap = new Hashtable(2);
            returnMap.put("OPERATION_STATUS", "false");
            returnMap.put("ERROR_MESSAGE", e.getMessage());
        }
        finally {
            // Runs after both success and failure; errors here are only logged, so they never
            // replace the map being returned.
            try {
              if (null != synchronizer) {  
		          synchronizer.finalizeSync(context);
              }
            } catch (Exception e) {
                e.printStackTrace();				  
                VPLMIntegTraceUtil.trace(context, "ERROR: VPLMIntegSyncWithVPLM.execute - Error setting the Result Message");
            }
	   }	

      VPLMIntegTraceUtil.trace(context, "VPLMIntegSyncWithVPLM.execute");
      return returnMap;
  }


  /**
   * entry point from ODT WSDL
   * @param context the eMatrix <code>Context</code> object
   * @param args    String array of key=value arguments
   * @return a Map object
   * @grade 0
   */
  public static Map executeFromODT(Context context, String[] args) {

	  Map returnMap = null;

         if (args.length > 0) {

            Map params = new Hashtable();
            for (String arg : args) {
            	// Entries without "=" are skipped; the split is at the first "=", so "A=b=c" gives
            	// key "A" and value "b=c", and a repeated key keeps its last value.
            	if (arg.indexOf("=") < 0) continue;
            	params.put(arg.substring(0, arg.indexOf("=")), 
            			arg.substring(arg.indexOf("=") + 1));
            }

           try {
        	   // Failures are only logged, and null is returned in that case, as it is when args
        	   // is empty.
        	   returnMap = execute(context, JPO.packArgs(params));
            } catch (Exception e) {
                VPLMIntegTraceUtil.trace(context, "ERROR: VPLMIntegSyncWithVPLM.execute - Error setting the Result Message");
                e.printStackTrace();
            }
            
    		
         }
		
      return returnMap;
  }

  
  /**
   * Entry point from ODT WSDL
   * @param context the eMatrix <code>Context</code> object
   * @return a Map object
   * @grade 0
   * @throws VPLMIntegException 
   */
  public static Map executeFromODT(Context context, String ROOTID, String SYNC_DEPTH, 
		  						   String vplmContext, String SYNC_AND_TRANSFER) throws VPLMIntegException  {
	  
	  Map returnMap = null;

    try {
       

       // Hashtable rejects null values, so any null argument throws a NullPointerException here,
       // which is wrapped as VPLMIntegException.
       Map params = new Hashtable(4);

       params.put("ROOTID", ROOTID);
       params.put("SYNC_DEPTH", SYNC_DEPTH);
       params.put("SYNC_AND_TRANSFER", SYNC_AND_TRANSFER);       
       params.put("vplmContext", vplmContext);
       // Marks the call as coming from ODT; executeAPIFromODT does not set this key.
       params.put("ODTMODE", "true");
       
	   returnMap = execute(context, JPO.packArgs(params));

    } catch (Exception e) {
    	throw new VPLMIntegException(e);
    }

    return returnMap;
    }

  public static Map executeFromODT(Context context, String ROOTID, String SYNC_DEPTH, 
		  						   String vplmContext, String SYNC_AND_TRANSFER, String fileName, String detailedReportFlag) throws VPLMIntegException  {
	  
      Map returnMap = null;

      try {
         
         Map params = new Hashtable(4);

         params.put("ROOTID", ROOTID);
         params.put("SYNC_DEPTH", SYNC_DEPTH);
         params.put("SYNC_AND_TRANSFER", SYNC_AND_TRANSFER);       
         params.put("vplmContext", vplmContext);
         params.put("ODTMODE", "true");

         returnMap = execute(context, JPO.packArgs(params));
         
 		 // Runs only after execute returns; any exception while building or writing the report is
 		 // wrapped like an execute error.
 		 putResultinsideXML(context, returnMap, fileName, detailedReportFlag);
         
      } catch (Exception e) {
    	 throw new VPLMIntegException(e);
      }
      return returnMap;
       }

  private static void putResultinsideXML(Context context, Map returnMap, String fileName, String detailedReportFlag) throws VPLMIntegException {
      
      Document doc = null;
	  String status = new String();
	  String strReport = new String();
      String separator = ",";

      VPLMIntegrationReporter matrixReport = new VPLMIntegrationReporter();
      VPLMIntegCollaborationReporter catiaReport = new VPLMIntegCollaborationReporter();
	  
      // Report from old reporter
	  if(!VPLMIntegrationEnvVariable.isNewReporterActive(context))
      {
         matrixReport = (VPLMIntegrationReporter) returnMap.get("REPORTER");
         strReport = matrixReport.getCatiaReport(context);
         
         List result_Messages_List = (List) returnMap.get("Report_Message");
         
         StringTokenizer st = new StringTokenizer(strReport, "|");
         String result = st.nextToken();
         
         if(result.equals("SUCCESS"))
         {
            status = "SUCCEEDED";
            
            String temp = new String();
            String report = strReport;

            // Only the exact text "true" adds detail, and a null flag throws. For example,
            // "SUCCESS|done" with messages {"a","b"} becomes "SUCCESS|done,a,b,", keeping the
            // trailing comma.
            if ( (detailedReportFlag.equals("true")) && (!result_Messages_List.isEmpty()) ) 
            {
               for (Iterator rIter = result_Messages_List.iterator(); rIter.hasNext();) {
                  // created the string with delimiter
                  String resultMessage = (String)rIter.next();
                  temp = temp.concat(resultMessage).concat(separator);
               }
               report = report.concat(separator).concat(temp);
            }
            strReport = report;
         }
         else
            status = "FAILED";
      }
	  // Report from New reporter
      else 
      {
         matrixReport = (VPLMIntegrationReporter) returnMap.get("REPORTER");
         Map collabReport = (Map) returnMap.get("COLLAB_REPORT");

         List error_Messages_List = (List) collabReport.get("ERROR_MESSAGES");
         List short_Report_List = (List) collabReport.get("SHORT_REPORT");
         List detailed_Report_List = (List) collabReport.get("DETAILED_REPORT");
      
         // Any error message means FAILED, and the messages are joined with no separator, so
         // {"E1","E2"} gives "E1E2".
         if (!error_Messages_List.isEmpty())
         {
            String temp = new String();
            for (Iterator rIter = error_Messages_List.iterator(); rIter.hasNext();) {
               // created the string with delimiter
               String resultMessage = (String)rIter.next();
               temp = temp.concat(resultMessage);
            }
            status = "FAILED";
            strReport = temp;
         }
         else
         {
            // On success the first short-report entry is the base text, and the detailed entries
            // are appended in the same comma form as for the old reporter.
            strReport = (String) short_Report_List.get(0);
            status = "SUCCEEDED";
            
            String temp = new String();
            String report = strReport;

            if ( (detailedReportFlag.equals("true")) && (!detailed_Report_List.isEmpty()) ) 
            {
               for (Iterator rIter = detailed_Report_List.iterator(); rIter.hasNext();) {
                  // created the string with delimiter
                  String resultMessage = (String)rIter.next();
                  temp = temp.concat(resultMessage).concat(separator);
               }
               report = report.concat(separator).concat(temp);
            }
            strReport = report;
         }
      }
      
      try {
         DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
         doc = docBuilder.newDocument();

         // root element
         Element rootElement = doc.createElement("PROCRESULT");

         // child element
         Element elOutput = doc.createElement("OUTPUT");
         Attr attr = doc.createAttribute("NAME");
         attr.setValue("out");
         elOutput.setAttributeNode(attr);

            //   Element VAL
            Element elValReport = doc.createElement("VAL");
            elValReport.appendChild(doc.createTextNode(strReport));
            // add elVal in OUTPUT
            elOutput.appendChild(elValReport);

        // add elOutput in PROCRESULT
        rootElement.appendChild(elOutput);
        
        Element elReportStatus = doc.createElement("GLOBALREPORT");
		Attr attrib = doc.createAttribute("STATUS");
		attrib.setValue(status);
		elReportStatus.setAttributeNode(attrib);

		// add elReportStatus in PROCRESULT
        rootElement.appendChild(elReportStatus); 

        // appending one more child
        doc.appendChild(rootElement);

        // write DOM to file
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        DOMSource source = new DOMSource(doc);
        // The two environment values are joined as text, so ADL_ODT_SLASH must supply the
        // separator between the directory and the file name.
        String path = System.getenv("ADL_ODT_TMP") + System.getenv("ADL_ODT_SLASH");
        File baseDir = new File(path).getCanonicalFile();
        File outFile = new File(path + fileName).getCanonicalFile();
        // After canonical resolution the file must lie inside the base directory and not be that
        // directory; "../x.xml" resolves outside it and is rejected.
        if (!outFile.toPath().startsWith(baseDir.toPath()) || outFile.equals(baseDir)) {
           throw new VPLMIntegException("Invalid report file name: " + fileName);
        }
        StreamResult result = new StreamResult(outFile);

        transformer.transform(source, result);
        System.out.println("File saved!");
       }catch(Exception e){
       // Also catches the invalid-name exception above, so that error reaches the caller wrapped a
       // second time.
       throw new VPLMIntegException(e);
    }

   }



  /**
   * Entry point from ODT WSDL
   * @param context the eMatrix <code>Context</code> object
   * @return a Map object
   * @grade 0
   */
  public static Map executeAPIFromODT(Context context, String ROOTID, String SYNC_DEPTH, 
		  						   String vplmContext, String SYNC_AND_TRANSFER, String direction) throws VPLMIntegException {

	  Map returnMap = null;

    try {
       
       Map params = new Hashtable(4);

       params.put("ROOTID", ROOTID);
       params.put("SYNC_DEPTH", SYNC_DEPTH);
       params.put("SYNC_AND_TRANSFER", SYNC_AND_TRANSFER);       
       params.put("vplmContext", vplmContext);

       String[] args = JPO.packArgs(params);
       
       // Direction is matched without regard to case; "webtovpm" selects
       // synchronizeFromMatrixToVPM, and a null direction throws a NullPointerException that is
       // wrapped below.
       if (direction.equalsIgnoreCase("WebToVPM")) {
    	   returnMap = (Map) JPO.invoke(context, "VPLMIntegBOMVPLMSynchronize", null, "synchronizeFromMatrixToVPM", args, Map.class);
       } else if (direction.equalsIgnoreCase("VPMToWeb")) {
    	   returnMap = (Map) JPO.invoke(context, "VPLMIntegBOMVPLMSynchronize", null, "synchronizeFromVPMToMatrix", args, Map.class);
       } else {
    	   VPLMIntegTraceUtil.trace(context, "ERROR: VPLMIntegSyncWithVPLM.executeAPIFromODT - Please Correct the Direction Argument or Use Correct method");
    	   // Has no message; the catch below wraps it, so callers see a VPLMIntegException that
    	   // holds this one as its cause.
    	   throw new VPLMIntegException();
       }

		
    } catch (Exception e) {
 	   VPLMIntegTraceUtil.trace(context, "ERROR: VPLMIntegSyncWithVPLM.executeAPIFromODT - Error setting the Result Message");
       e.printStackTrace();
       throw new VPLMIntegException(e);
    }
    return returnMap;
  }


  // set the env variable received from odt to enoviainteg
  public static Map setenvVariableforODT(Context context, String[] args){

	  Map returnMap = null;

      if (args.length > 0) {

         for (String arg : args) {
            if (arg.indexOf("=") < 0) continue;
            String envvariable = arg.substring(0, arg.indexOf("="));
            String envvariablevalue = arg.substring(arg.indexOf("=") + 1);

           try {
        	   // Each pair is stored separately, and a FrameworkException affects only that pair:
        	   // it is logged and the loop moves on.
        	   VPLMIntegrationEnvVariable.setenvVariableFromODT(context, envvariable, envvariablevalue);
               // The return values of both checks are discarded, and the trace lines that follow
               // are written whatever they returned.
               VPLMIntegrationEnvVariable.isEnvirPUEECOSync(context);
       		   VPLMIntegTraceUtil.trace(context, "PUEECOSync variable activated");
               VPLMIntegrationEnvVariable.isEBOMReplaceVarActive(context);
       		   VPLMIntegTraceUtil.trace(context, "EBOM Replace variable activated");
            } catch (FrameworkException e) {
                VPLMIntegTraceUtil.trace(context, "ERROR: VPLMIntegSyncWithVPLM.setEnvVarforODT - Error setting the Result Message");
                e.printStackTrace();
            }

         }
      }
      // Always returns null; the work is done only through the stored variables.
      return returnMap;
  }


  // Update the ParamObject Table of EnoviaInteg from ODT
  public static void updateParamObjectTableFromODT(Context context, String[] args) throws VPLMIntegException, MatrixException {
		
		try {
		
			ContextUtil.startTransaction(context, false);
		    	
			// A false result is turned into a MatrixException so that the catch below aborts the
			// transaction just as it does for a real database error.
			if (VPLMIntegParamObject.updateParamObjectTable(context) == false) {
					throw new MatrixException();		        	
				}
			ContextUtil.commitTransaction(context);
		} catch (MatrixException e) {
				// The transaction is aborted before the exception is rethrown, so the caller gets
				// the original MatrixException.
				ContextUtil.abortTransaction(context);
				e.printStackTrace();
				throw e;
		}
   }
}
