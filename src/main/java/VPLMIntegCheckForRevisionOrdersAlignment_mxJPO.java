/*
 * Checks, before promotion or revision, that a part's revision orders line up with those of the
 * objects it is mapped to, and reports a blocked case with an MQL notice. One check compares the
 * part's minor order with its mapped physical product's major order. The other two entry points
 * share `checkMappedRevision`: a boolean picks which side is checked, which direction the mapping
 * relationship is followed, and which order selectable is read on each side. The mapping
 * relationship and mapped type come from the `VPLMInteg-SynchParameters` parameter object. Every
 * method returns 1 to block the operation and 0 to let it go on.
 */
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusCollections;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.MatrixUtil;
import com.matrixone.vplmintegration.util.VPLMIntegChangeUtil;
import com.matrixone.vplmintegration.util.VPLMIntegParamObject;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegration.util.VPMUtil;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationReporter;

import java.util.Map;
import java.util.Set;

import matrix.db.Context;

public class VPLMIntegCheckForRevisionOrdersAlignment_mxJPO {

	/**
	 * Returns 1 when the part's `minororder` differs, ignoring case, from the `majororder` of its
	 * mapped physical product, and 0 otherwise or when any guard below fails. `args[0]` is the
	 * part id.
	 */
	public int checkForRevisionOrdersAlignment(Context context, String[] args) throws VPLMIntegException
	{
		VPLMIntegTraceUtil.trace(context, ">> VPLMIntegCheckForRevisionOrdersAlignment.checkForRevisionOrdersAlignment");	
		
		if(VPLMIntegrationEnvVariable.isRevisionOrdersCheckBeforePromoteEnabled(context)) {
			VPLMIntegTraceUtil.trace(context, "REVISION_ORDERS_CHECK_BEFORE_PROMOTE=1");
			// We don't control in unit test mode
			if(VPLMIntegrationEnvVariable.isJPOunitTestModeActiveForActionTrigger(context) == false) {
				String partId = args[0];	
										
				if(partId != null && !partId.isEmpty()) {
					VPLMBusObject part = new VPLMBusObject(context, partId);
					VPLMIntegTraceUtil.trace(context, "Input Part : " + part);
					// The mapping relationship and target type are looked up by the part's basic
					// type, so a part type with no mapping makes `relationship` null and the check
					// passes.
					VPLMIntegParamObject paramObject = VPLMIntegParamObject.getInstance(context, "VPLMInteg-SynchParameters", "vplm");			
					String relationship = paramObject.getMappingRelationForBus(context, part.getBasicTypeName());
					String physicalProductType = paramObject.getMappedTypeForBus(context,  part.getBasicTypeName(), true, part, null);
					if(relationship!=null) {
						Map relatedObjectsMap = part.getOutgoingRelatedObjects(relationship, null, null, null);
						if(relatedObjectsMap != null && !relatedObjectsMap.isEmpty()) {
							Map physicalProducts = VPLMBusCollections.getObjectFilteredMap(context, relatedObjectsMap, MatrixUtil.ENOEntityFilters.isKindOfTypes(physicalProductType, true));
							// only the first mapped physical product is checked
							VPLMBusObject physicalProduct = physicalProducts.isEmpty() ? null : (VPLMBusObject) physicalProducts.keySet().iterator().next();

							VPLMIntegTraceUtil.trace(context, "Mapped Physical Product: " + physicalProduct);
					
							if(physicalProduct != null) {
								String majorOrderPP  = physicalProduct.getSelectableValue("majororder");
								String minorOrderPart = part.getSelectableValue("minororder");

								VPLMIntegTraceUtil.trace(context, "Physical Product majororder=" + majorOrderPP + ". Part minororder=" + minorOrderPart);
							
								// Example: part minororder "B" and product majororder "C" differ,
								// so the method returns 1. The notice is sent only when the
								// product has more than one incoming object on the relationship,
								// but 1 is returned either way.
								if(!minorOrderPart.equalsIgnoreCase(majorOrderPP)) {
									Map revisions = physicalProduct.getIngoingRelatedObjects(relationship, null, null, null);
									if(revisions != null && !revisions.isEmpty() && revisions.keySet().size() > 1) {
										// The part and the physical product fill the placeholders
										// of the localized `RevisionOrders` message.
										String message = VPLMIntegrationReporter.getMessage(context, "emxVPLMSynchroStringResource", "emxVPLMSynchro.Error.RevisionOrders",new Object[] {part, physicalProduct} );
							    		try {
											MqlUtil.mqlCommand(context, "notice $1", new String[] {message});
										} catch (FrameworkException e) {
											throw new VPLMIntegException(e);
										}
									}
									return 1;						
								}
							}
						}
					}
				}
			}
		}
		else {
			VPLMIntegTraceUtil.trace(context, "REVISION_ORDERS_CHECK_BEFORE_PROMOTE=0");	
		}
		// Reached on every path that returns 0, including when the check is switched off.
		VPLMIntegTraceUtil.trace(context, "<< VPLMIntegCheckForRevisionOrdersAlignment.checkForRevisionOrdersAlignment");	
		return 0;
	}
	
	/**
	 * Blocks the revision when the mapped product already has a matching next revision.
	 */
	public int blockIfExistingProductRevision(Context context, String[] args) throws VPLMIntegException
	{
		VPLMIntegTraceUtil.trace(context, "VPLMIntegCheckForRevisionOrdersAlignment.blockIfExistingProductRevision");
		// `true` selects product mode: follow the relationship outgoing from the entity and
		// compare major order on the mapped side with minor order on the associated side.
		return checkMappedRevision(context, args, true);
	}

	/**
	 * Blocks the revision when the mapped part already has a matching next revision.
	 */
	public int blockIfExistingPartRevision(Context context, String[] args) throws VPLMIntegException
	{
		VPLMIntegTraceUtil.trace(context, "VPLMIntegCheckForRevisionOrdersAlignment.checkMappedRevisionFromVPM");
		// `false` selects part mode: follow the relationship incoming to the entity and swap which
		// side is read as major and which as minor.
		return checkMappedRevision(context, args, false);
	}
	
	/**
	 * VPLMIntegCheckForRevisionOrdersAlignment.checkMappedRevision : 
	 * 		- UNIFIED_CHANGE_COLLABORATION has to be defined (1)
	 * 
	 * Checks that the selected object is not revised if the next revision of its mapped object
	 * already has the same order as the associated object. In that case the revision is blocked.
	 * 
	 * @param context
	 * @param args
	 * 			args[0] object id to check
	 * 			args[1] object id of the associated object
	 * @param isProduct true to check the mapped product, false to check the mapped part
	 * @return 1 if the object revision is not allowed 
	 * 			0 if revision is allowed
	 * @throws VPLMIntegException
	 */
	private int checkMappedRevision(Context context, String[] args, boolean isProduct) throws VPLMIntegException
	{
		VPLMIntegTraceUtil.trace(context, ">> VPLMIntegCheckForRevisionOrdersAlignment.checkMappedRevision");
		
		// Only tracing depends on this length test; `args[0]` and `args[1]` are still read below.
		if(args.length > 2) {
			VPLMIntegTraceUtil.trace(context, "Input arguments : "  +args[0] + " " + args[1] + " " + args[2]);
		}
		
		if(VPLMIntegrationEnvVariable.isUnifiedChangeActivated(context)) 
		{
			// Not done in synchro context
			String processInSynchro = context.getCustomData("IS_IN_SYNC");
			// The check is skipped while a synchronization runs, which is marked by the custom
			// data `IS_IN_SYNC` equal to "true" in any case.
			if(processInSynchro == null || !processInSynchro.equalsIgnoreCase(Boolean.toString(true)))
			{	
				VPLMIntegTraceUtil.trace(context, "UNIFIED_CHANGE_COLLABORATION=1");
				
				if(VPLMIntegrationEnvVariable.isJPOunitTestModeActiveForActionTrigger(context) == false) 
				{
					String entityId = args[0];	
		            String vplmpartId = args[1];
					
					if(entityId != null && !entityId.isEmpty() && vplmpartId != null && !vplmpartId.isEmpty())
					{ 
						VPLMBusObject entity = new VPLMBusObject(context, entityId); 
						VPLMBusObject vplmpart=new VPLMBusObject(context,vplmpartId);
						// All must hold: the entity is not a representation reference, the
						// associated object is visible on the other side (VPM for products, BOM
						// for parts), and the entity is under change control.
						if(null != vplmpart && entity != null && !entity.matchWithTypes(IRPCNaming.TYPE_VPM_REP_REF) && (isProduct ? MatrixUtil.isENOEntityVisibleInVPM(vplmpart) : VPMUtil.isVPMEntityVisibleInBOM(vplmpart)) && VPLMIntegChangeUtil.isChangeControl(context, entity)) {
							VPLMIntegTraceUtil.trace(context, "Input object : " + entity);
						
							VPLMIntegParamObject paramObject = VPLMIntegParamObject.getInstance(context, "VPLMInteg-SynchParameters", "vplm");
						
							String relationship = paramObject.getMappingRelationForBus(context, entity.getBasicTypeName());
							String physicalProductType = paramObject.getMappedTypeForBus(context,  entity.getBasicTypeName(), isProduct, entity, null);
							Map relatedObjectsMap = null;
							if(relationship!=null) {
								// Product mode reads outgoing relations and part mode reads
								// ingoing ones, matching the direction of the same mapping
								// relationship.
								if(isProduct) {
									relatedObjectsMap = entity.getOutgoingRelatedObjects(relationship, null, null, null);
								}
								else {
									relatedObjectsMap = entity.getIngoingRelatedObjects(relationship, null, null, null);
								}
							
								if(relatedObjectsMap != null && !relatedObjectsMap.isEmpty()) {
									Map mappedBusCollection = VPLMBusCollections.getObjectFilteredMap(context, relatedObjectsMap, MatrixUtil.ENOEntityFilters.isKindOfTypes(physicalProductType, true));
									Set<VPLMBusObject> mappedObjectSet = mappedBusCollection.keySet();									
									// default mapped entity
									VPLMBusObject mappedEntity = null;
									// With one mapped object it is used directly. With several,
									// the first one is the fallback when no order matches.
									if(mappedObjectSet != null && !mappedObjectSet.isEmpty()) {
										// by default
										mappedEntity = mappedObjectSet.iterator().next();
										if(mappedObjectSet.size() > 1) {
											//We deal with multi-revisionable mode, where multiple revisions of input entity are mapped
											// Goal to identify the exact mapped object
											String vplmMajorOrderToCompare = isProduct ? entity.getSelectableValue("minororder") : entity.getSelectableValue("majororder");
											for (VPLMBusObject vplmBusObject : mappedObjectSet) {
												
												String vplmMajorOrder = isProduct ? vplmBusObject.getSelectableValue("majororder") : vplmBusObject.getSelectableValue("minororder");												
												if(vplmMajorOrderToCompare.equalsIgnoreCase(vplmMajorOrder)) {
													mappedEntity = vplmBusObject;
													break;
												}
											}
										}
										VPLMIntegTraceUtil.trace(context,"Mapped Object: "+mappedEntity);
										// Only the immediate next revision of the mapped object is
										// examined, and none means the revision is allowed.
										VPLMBusObject nextEntity = mappedEntity.getRevisionNextObject();
										
										if(nextEntity != null) {
											String nextMajorOrder = isProduct ? nextEntity.getSelectableValue("majororder") :  nextEntity.getSelectableValue("minororder");
											String currentOrder = isProduct ? vplmpart.getSelectableValue("minororder") : vplmpart.getSelectableValue("majororder");
											
											if(isProduct) {
												VPLMIntegTraceUtil.trace(context, "Physical Product majororder=" + nextMajorOrder + ". Part minororder=" + currentOrder);
											}
											else {
												VPLMIntegTraceUtil.trace(context, "Part minororder=" + nextMajorOrder + ". Part Physical Product majororder==" + currentOrder);
											}
											
											// Block as the next revision already has the order of the associated object
											if(nextMajorOrder.equalsIgnoreCase(currentOrder)) {
												// The empty string fills the middle placeholder of
												// the `ReviseMatrixObject` message, between the
												// entity and the next revision.
												String message = VPLMIntegrationReporter.getMessage(context, "emxVPLMSynchroStringResource", "emxVPLMSynchro.Error.ReviseMatrixObject",new Object[] {entity, "", nextEntity} );
							                    
							    				try {
													MqlUtil.mqlCommand(context, "notice $1", new String[] {message});
												} catch (FrameworkException e) {
													// A failure to emit the notice is turned into the
													// declared exception rather than being ignored.
													throw new VPLMIntegException(e);
												}
							    				return 1;
											}
										}
										else {
											VPLMIntegTraceUtil.trace(context, " No existing revision for "+ mappedEntity);
										}
									}else {
										VPLMIntegTraceUtil.trace(context, " No mapped object for "+ entity);
									}
								}
							}
							else {
								VPLMIntegTraceUtil.trace(context, vplmpart + " is not visible in " + (isProduct ? "VPM" : "ENG"));
							}
						}
					}  	                    
				}
			} 
			// Traced only when unified change is active. The method falls through to 0 on all
			// non-blocking paths.
			VPLMIntegTraceUtil.trace(context, "<< VPLMIntegCheckForRevisionOrdersAlignment.checkMappedRevision");	
		}		
		return 0;
	}
	
}
