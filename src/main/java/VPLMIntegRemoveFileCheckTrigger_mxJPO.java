/*
 * Blocks the removal of a file that is a VPLM image by throwing VPLMIntegException, and returns 0
 * otherwise. It passes through in unit-test mode and in VPLM synchronization sessions. On a
 * Disconnect event it returns 0 at once if the parent is under change control. For an Image Holder
 * disconnect seen from the To side, it compares the VPLM Image value with the stem of the primary
 * image name. It then checks each Image Holder target of the object in args[0] and refuses when
 * the removed file path contains that target's VPLM Image value.
 */
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.VPLMIntegChangeUtil;
import com.matrixone.vplmintegration.util.VPLMIntegSessionUtils;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationReporter;

import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * The <code>VPLMIntegRemoveFileCheckTrigger_mxJPO</code> 
  * checks if the remove action is applied to VPM Images
 */

public class VPLMIntegRemoveFileCheckTrigger_mxJPO {

    /**
    *
    * Checks that the removed file is not a VPLM Image.
    * @param context
    *            eMatrix Context.
    * @param args
    *            Arg0 : object id, Arg1 : file name with path, Arg2 : format
    * @exception VPLMIntegException
    *                throw exception if operation fails.
    */
    public int mxMain(Context context,
            String [] args)
            throws VPLMIntegException
        {
		try {
			// Exit if JPO test is active
			if (VPLMIntegrationEnvVariable.isJPOunitTestModeActiveForCheckTrigger(context))
				return 0 ;

			VPLMIntegTraceUtil.trace(context, "Inside  VPLMRemoveFileCheckTrigger");   
			// bypass the trigger for VPLM synchronization sessions
			if (VPLMIntegSessionUtils
				.isContextApplicationVPLMSYNC(context)) {

				return 0;
			} else {
				// At least three arguments are required; a null array or fewer arguments throws
				// IllegalArgumentException, which is not wrapped.
				if (null != args && args.length >= 3) {
					String filenameWithPath = args[1];
					String format = args[2];
					VPLMIntegTraceUtil.trace(context,"filenameWithPath: " + filenameWithPath );
					VPLMIntegTraceUtil.trace(context,"format: " + format );							
					// EVENT, OBJECTID, RELTYPE and CONNECTION are all read from the MQL trigger
					// environment.
					String eventTriggered = MqlUtil.mqlCommand(context,
							"get env $1;", new String[] { "EVENT" });

					if (eventTriggered.equalsIgnoreCase("Disconnect")) {

						String sParId = MqlUtil.mqlCommand(context,
								"get env $1;", new String[] { "OBJECTID" });
						VPLMBusObject parObj = new VPLMBusObject(
								context, sParId);
						
						// A change-controlled parent ends the trigger with 0, which also skips the
						// file check further down.
						if (VPLMIntegChangeUtil.isChangeControl(
								context, parObj)) {
							return 0;
						}
						String relShip = MqlUtil.mqlCommand(context,
								"get env $1;", new String[] { "RELTYPE" });
						if (relShip.equalsIgnoreCase("Image Holder")) {

							String relDir = MqlUtil.mqlCommand(context,
									"get env $1;",
									new String[] { "CONNECTION" });
							if ("To".equalsIgnoreCase(relDir)) {
								// Only Image Holder targets that match the VPLM Image filter
								// expression are kept; if none match, the primary image comparison
								// is skipped.
								Set<VPLMBusObject> holderObjs = parObj.getOutgoingRelatedObjects(
										"Image Holder", "to.attribute == 'VPLM Image'", null,
										null).keySet();
								if (!holderObjs.isEmpty()) {

									Set<VPLMBusObject> imageObjs = parObj.getIngoingRelatedObjects(
											"Image Holder", null, null,
											null).keySet();
									// Only the first object of each related set is compared.
									VPLMBusObject imageObj = imageObjs.iterator().next();

									String primaryImageAttr = imageObj.getAttributeValue(
											"Primary Image");
									// The Primary Image value is cut at its first dot, so
									// front.jpg gives front, which is then searched for inside the
									// VPLM Image value.
									String[] temp = primaryImageAttr.split("\\.");													
									String primaryImageAttrVal = temp[0];
														
									VPLMBusObject vplmImageObj = holderObjs
											.iterator().next();
									String vplmImageAttr = vplmImageObj
											.getAttributeValue("VPLM Image");
									if (vplmImageAttr.indexOf(primaryImageAttrVal) != -1) {
										throw new VPLMIntegException("Object under VPLM control");
									}
								}
							}
						}
					}
					// ImageHolder connection
					Set<VPLMBusConnection> imageHolderConns = new VPLMBusObject(
							context, args[0]).getOutgoingConnections("Image Holder", null);
					// Every Image Holder connection of the object in args[0] is checked, whatever
					// the event.
					for (VPLMBusConnection imageHolderConn : imageHolderConns) {																												  
						VPLMBusObject toObj = imageHolderConn.getForesideObject();	
						VPLMIntegTraceUtil.trace(context, "toObj: " + toObj);							
						String vplmImage = toObj.getAttributeValue("VPLM Image");	
						if (null != vplmImage) {
							if (!vplmImage.isEmpty()) {
								VPLMIntegTraceUtil.trace(context,"VPLMImage : " + vplmImage );
								// The localized Disconnect event name is always put into the error
								// message, whatever the actual event was.
								String sEvent = VPLMIntegrationReporter.getMessage(context,"emxVPLMSynchroStringResource","emxVPLMSynchro.Event.Disconnect");
								VPLMIntegTraceUtil.trace(context,"indexof:" + filenameWithPath.indexOf(vplmImage));
								// The VPLM Image file must not be removed.
								if (!("").equals(vplmImage) && filenameWithPath.contains(vplmImage)) {
									VPLMIntegTraceUtil.trace(context,"Not allowed to delete: ");
									String err = VPLMIntegrationReporter.getMessage
											(context, 
													"emxVPLMSynchroStringResource", 
													"emxVPLMSynchro.Error.isVPLMControlled",
													new Object[]{sEvent, vplmImage});
									throw new VPLMIntegException(err);
								}
							}
						}
					}
				} else {
					throw new IllegalArgumentException();
				}
			}
		} catch (MatrixException ex) {
			// Platform failures are wrapped so callers only see VPLMIntegException.
			throw new VPLMIntegException(ex);
		}
		return 0;
	}

}
