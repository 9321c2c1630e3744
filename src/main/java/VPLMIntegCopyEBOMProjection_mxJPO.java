/*
 * Copies, from a part to its next revision, the connections that hang off each outgoing EBOM
 * connection through the mapping relationship. Each EBOM connection of the source part is matched
 * by logical id to an EBOM connection of the next revision, and each mapping connection under it
 * is re-created there, pointing at a resolved source instance. With exactly one AssemblyPart
 * Specification and one part specification connection, that instance is resolved through the
 * recorded original instance physical id, or else by expanding the configured reference of the
 * assembly part spec with its compiled filter. Creation runs as super user, skips targets already
 * linked, and copies attributes except the original instance id.
 */
import com.dassault_systemes.vplm.data.interfaces.IPLMExpandFilter;
import com.dassault_systemes.vplm.data.interfaces.IPLMxExpandNode;
import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplm.modeler.entity.PLMxReferenceEntity;
import com.dassault_systemes.vplm.modeler.entity.PLMxSemanticRelation;
import com.dassault_systemes.vplm.modeler.interfaces.IPLMCoreExpand;
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.vplmintegration.modeler.PLMxIntegUtilityModeler;
import com.matrixone.vplmintegration.util.MatrixUtil;
import com.matrixone.vplmintegration.util.VPLMIntegParamObject;
import com.matrixone.vplmintegration.util.VPLMIntegSessionUtils;
import com.matrixone.vplmintegration.util.VPMUtil;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMIntegCopyEBOMProjection_mxJPO
{

	
	
	
	/**
	 * Filter on assemblyPartSpecReference considering only compiled binary
	 */
	private class VPLMIntegAssemblyPartSpecExpandFilter implements IPLMExpandFilter
	{

		/**
		 * Compiled filter form as read from the assembly part spec reference; it is placed
		 * verbatim inside the hex literal of the query clause.
		 */
		private String compiledBinary;
		/**
		 * PLM id of the assembly part spec reference that the clause names as its configuration
		 * filter.
		 */
		private String assemblyPartSpecRefPLMId;

		VPLMIntegAssemblyPartSpecExpandFilter(String assemblyPartSpecRefPLMId, String compiledBinary)
		{
			this.compiledBinary = compiledBinary;
			this.assemblyPartSpecRefPLMId = assemblyPartSpecRefPLMId;

		}

		/**
		 * The map argument is ignored; the clause is built only from the two fields, e.g. id "R1"
		 * and binary "0A" give " CONFIG_FILTER R1 COMPILED_FORM(x'0A')".
		 */
		public String toPLMQLFormat(@SuppressWarnings("rawtypes") Map map)
		{
			return " CONFIG_FILTER " + assemblyPartSpecRefPLMId + " COMPILED_FORM(x'" + compiledBinary + "')";
		}

	}
	

	/**
	 * Reads the compiled filter attribute from the reference, wraps it with the reference's PLM id
	 * into a single filter, and expands the part through the product authoring modeler, returning
	 * the root node of that tree. Any failure, including a bad cast of the modeler, is rethrown as
	 * VPLMIntegException.
	 */
	private IPLMxExpandNode applyFilterOnReference(Context iContext, VPLMBusObject iPart, VPLMBusObject iReference, PLMCoreModelerSession iSessionCore) throws VPLMIntegException
	{
		String compiledBinary;
		IPLMCoreExpand expandModeler;

		try
		{
			compiledBinary = iReference.getSelectableValue("attribute[AssemblyPartSpecReference.V_FilterCompiledForm]");

			expandModeler = (IPLMCoreExpand) iSessionCore.getModeler("com.dassault_systemes.vplm.productAuthoring.implementation.VPLMProductAuthoring");

			IPLMExpandFilter[] filters = new IPLMExpandFilter[1];
			filters[0] = new VPLMIntegAssemblyPartSpecExpandFilter(iReference.getIdForVPM(iSessionCore), compiledBinary);
			return (IPLMxExpandNode) expandModeler.expand(iPart.getIdForVPM(iSessionCore), filters, -1, 2).getRoot();
		}
		catch (Exception e)
		{

			throw new VPLMIntegException(e);
		}
	}
	
	/**
	 * Follows the first connection group of the assembly part spec reference to the relation whose
	 * role is WSPPvsRoot (compared ignoring case) and loads the entity named by the first element
	 * of its path. At least one connection group must exist, since index 0 is read unguarded; null
	 * is returned when no relation has that role.
	 */
	private PLMxReferenceEntity getConfiguredReferenceFromAPS(PLMxReferenceEntity iAssemblyPartSpecReference, PLMxIntegUtilityModeler iUtilityModeler, PLMCoreModelerSession iSessionCore) throws VPLMIntegException
	{
		String plmId;

		PLMxSemanticRelation[] relationAPSReferenceWSPP = iUtilityModeler.getConnections(iAssemblyPartSpecReference)[0].getRelations();
		if (!(relationAPSReferenceWSPP.length == 0))
		{
			for (PLMxSemanticRelation relationWSPPRoot : relationAPSReferenceWSPP)
			{
				if (relationWSPPRoot.getRole().equalsIgnoreCase("WSPPvsRoot"))
				{
					plmId = relationWSPPRoot.getPath()[0].getPLMIdentifier();
					return (PLMxReferenceEntity) VPMUtil.loadVPLMEntities(iSessionCore, Arrays.asList(new String[] {plmId})).get(plmId);
				}

			}
		}

		return null;
	}
	


	/**
	 * Copies the projection connections of the EBOM instances of a part onto the matching EBOM instances (same logical id)
	 * of the next revision of this part.
	 * 
	 * @param iContext
	 *            Context associated to the current session
	 * 
	 * @param paramArray
	 *            Object id of the part as first element
	 * 
	 * @throws VPLMIntegException
	 */
	public void copyEBOMProjection(Context iContext, String[] paramArray) throws VPLMIntegException {
		try {
			// In unit test mode for action triggers nothing is copied.
			if (VPLMIntegrationEnvVariable.isJPOunitTestModeActiveForActionTrigger(iContext))
				return;
			final String partId = paramArray[0];
			if ( (partId == null) || (partId.isEmpty()) )
				return;

			VPLMBusObject partSrcObj = new VPLMBusObject(iContext, partId);

			// Without a next revision there is no target to copy onto.
			VPLMBusObject partToObj = partSrcObj.getRevisionNextObject();
			if (null == partToObj)
				return;
			
			VPLMIntegParamObject paramObject = VPLMIntegParamObject.getInstance(iContext, "VPLMInteg-SynchParameters", "vplm");
			
			boolean isConfiguredAsPUEECOType = VPMUtil.isPartConfiguredWithPUEECOSyncEnv(iContext, partSrcObj);
			// Parts synchronized through PUE/ECO are left alone, as are parts for which the
			// trigger is not required.
			if(isConfiguredAsPUEECOType) return;
			boolean isTriggerNeedToBeExecuted = MatrixUtil.isPartTriggerNeedToBeExecuted(iContext, partSrcObj, paramObject);
			
			if(!isTriggerNeedToBeExecuted) return;
			
			//Get EBOM navigation relationship name and its mapping relationship
			String relnameEBOM = paramObject.getNavigationRelation(iContext, partSrcObj.getBasicTypeName());
			String mappingRelMatrix = paramObject.getMappingRelationForRel(iContext, relnameEBOM, true);

			// A navigation relationship with no mapping relation means there are no projection
			// connections to copy.
			if(mappingRelMatrix == null) return;
			
			Set<VPLMBusConnection> currentPartEBOMConns = partSrcObj.getOutgoingConnections(relnameEBOM, null);
			Set<VPLMBusConnection> nextPartEBOMConns = partToObj.getOutgoingConnections(relnameEBOM, null);
			
			// Logical id to connection id of the next revision's EBOM connections; if two share a
			// logical id, the one visited last wins.
			Map<String, String> mapEBOMLID = new HashMap<String, String>();
			for(VPLMBusConnection nextEBOMConn: nextPartEBOMConns) {
				mapEBOMLID.put(nextEBOMConn.getSelectableValue("logicalid"), nextEBOMConn.getSelectableValue("id"));
			}

			for(VPLMBusConnection currentEBOMConn: currentPartEBOMConns) {
				
				Set<VPLMBusConnection> currentEBOMRefDescConns = currentEBOMConn.getOutgoingConnections(mappingRelMatrix, null);
				
				final String ebomLID = currentEBOMConn.getSelectableValue("logicalid");
				final String nextEBOMId = mapEBOMLID.get(ebomLID);
				// EBOM connections with no counterpart of the same logical id in the next revision
				// are skipped.
				if(nextEBOMId == null) continue;
				VPLMBusConnection nextEBOMConn = new VPLMBusConnection(iContext, nextEBOMId);
				
				for(VPLMBusConnection currentEBOMRefDescConn: currentEBOMRefDescConns) {
					boolean keepConnectionCreation = true;
					
					VPLMBusConnection srcRefConn = null;
					
					// Unless the part has exactly one AssemblyPart Specification and exactly one
					// part specification connection, the mapping connection's foreside connection
					// is used directly as the source instance.
					if (!((partSrcObj.getOutgoingConnections("AssemblyPart Specification", null).size()==1)
							&& (partSrcObj.getOutgoingConnections(DomainConstants.RELATIONSHIP_PART_SPECIFICATION, null).size()==1))) 
					{

						srcRefConn = currentEBOMRefDescConn.getForesideConnection();
						
					} 						
					else
					{
						
						//we have some more interface evaluation to check if we have sharing or not
						if(currentEBOMRefDescConn.matchWithInterfaces("VPLMIntegItf-OriginalInstanceProjection"))
						{
							
							
							String hexIdInstancePassThruRel;
							PLMCoreModelerSession sessionCore = null;
							PLMxIntegUtilityModeler utilityModeler = null;

							try
							{
								sessionCore = PLMCoreModelerSession.getPLMCoreModelerSessionFromContext(iContext);
								sessionCore.openSession();
								utilityModeler = (PLMxIntegUtilityModeler) sessionCore.getModeler("com.matrixone.vplmintegration.modeler.PLMxIntegUtilityModeler");
							}
							catch (Exception e)
							{
								throw new VPLMIntegException("Unable to initialize PLMCore modeler session");
							}
							
							// Physical id of the original instance recorded on the mapping
							// connection; it is looked up as a connection physical id below.
							hexIdInstancePassThruRel = currentEBOMRefDescConn.getAttributeValue("VPLMInteg-OriginalInstancePhysicalId");

							final Set<VPLMBusConnection> sameEBOMInstances = VPLMBusConnection.findConnections(iContext, null,
									 "physicalid==const'"+hexIdInstancePassThruRel+"'", null);
							// When no connection has that physical id, this mapping connection is
							// skipped.
							if(null != sameEBOMInstances && !sameEBOMInstances.isEmpty())
							{
								VPLMBusConnection orignalInstance = new VPLMBusConnection(iContext, hexIdInstancePassThruRel);

								// The original instance is used as is when it is a PLM instance
								// and its logical id equals that of the mapping connection's
								// foreside connection.
								if(utilityModeler.isPLMInstanceType(iContext, orignalInstance.getIdForVPM(sessionCore))
										&& (orignalInstance.getSelectableValue("logicalid").equalsIgnoreCase(currentEBOMRefDescConn.getForesideConnection().getSelectableValue("logicalid")))
								   )
								{
									//not shared EBOM
									srcRefConn = orignalInstance;
									
								}
								else
								{
									//we need to look for the right instance to match the LID scheme
									VPLMBusObject currentAPS = partSrcObj.getOutgoingRelatedObjects("AssemblyPart Specification", null, "AssemblyPartSpecReference", null).keySet().iterator().next();

									//Now take the part/ parent of APSR Note: should not be null for specAndPart sharing!
									PLMxReferenceEntity refForParentFromAPSRef = getConfiguredReferenceFromAPS((PLMxReferenceEntity) currentAPS.getHandlerForVPM(sessionCore), utilityModeler, sessionCore);

									//get the tree from PLM
									IPLMxExpandNode root = applyFilterOnReference(iContext, new VPLMBusObject(iContext, refForParentFromAPSRef), currentAPS, sessionCore);

									//the branches
									Enumeration<IPLMxExpandNode> children = root.getChildren();
									// Stops at the first child instance whose logical id matches
									// the foreside connection's; if none matches, the source stays
									// null and nothing is created.
									while ((children != null) && (children.hasMoreElements()) && (srcRefConn == null))
									{
										final IPLMxExpandNode childN = children.nextElement();
										childN.getRefAttributeValue("Ext(SynchroEBOMExtension/SynchroEBOMExt).V_InEBOMUser");
										
										String instRelPLMId = childN.getInstPLMID(); // it is what we want to keep to get the correct instance from PLM point of view
										// The child's instance PLM id is turned into a physical id
										// so the instance can be opened as a bus connection.
										String instPhyId = VPMUtil.getPhysicalIdFromPLMID(instRelPLMId);
										VPLMBusConnection tupleEBOMInstance = new VPLMBusConnection(iContext, instPhyId);

										if(tupleEBOMInstance.getSelectableValue("logicalid").equalsIgnoreCase(currentEBOMRefDescConn.getForesideConnection().getSelectableValue("logicalid")))
											srcRefConn  = tupleEBOMInstance;
									}
									
								} // end shared EBOM
							}
							else
							{
								keepConnectionCreation = false;
								continue;

							}
							
						}
						else
						{
							keepConnectionCreation = false;
							continue;							
						}
					} //end of we have sharing or not
					
					// Reaching this point requires a resolved source instance; otherwise no
					// connection is created for this mapping connection.
					if (   (keepConnectionCreation) && (srcRefConn != null)  )
					{

						// Skips creation when the next EBOM connection already has a mapping
						// connection to the same physical id, so running again adds no duplicates.
						if (  !(nextEBOMConn.matchWith("frommid["+mappingRelMatrix+"].torel.physicalid == const'"+ srcRefConn.getIdPhysical() +"'"))  )
						{		
							
							// connect the new connection as super user
							try
							{
								// The push is undone in the finally block even if creation or the
								// attribute copy fails.
								VPLMIntegSessionUtils.pushContextSuperUser(iContext);
								VPLMBusConnection newRefConn = nextEBOMConn.addOutgoingRelatedEntity(mappingRelMatrix, srcRefConn, null, null);
								
								DomainRelationship srcDoRelDesc = new DomainRelationship(currentEBOMRefDescConn.getIdForADK());
								// Copies the source mapping connection's attributes onto the new
								// one, removing the original instance physical id so the copy does
								// not carry it.
								Map<String, String> mapAttrValue = srcDoRelDesc.getAttributeMap(iContext, true);
								if(null != mapAttrValue)
									mapAttrValue.remove("VPLMInteg-OriginalInstancePhysicalId");
								DomainRelationship.setAttributeValues(iContext, newRefConn.getIdForADK(), mapAttrValue);
							}
							finally
							{
								VPLMIntegSessionUtils.popContext(iContext);
							}																	
						}
					} //end of we keep the connection						
				} //End for each Eco/Ref description

			} //End for each EBOM

		} catch (MatrixException e) {
			// Only MatrixException is wrapped; VPLMIntegException and runtime exceptions propagate
			// unchanged.
			throw new VPLMIntegException(e);
		}
	}
}
