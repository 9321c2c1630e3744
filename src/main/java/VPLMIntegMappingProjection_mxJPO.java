import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.vplmintegration.util.VPLMIntegParamObject;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;

import matrix.db.Context;
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelect;
import matrix.db.RelationshipWithSelectList;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Class managing the synchronization of projection and mapping objects.
 */
public class VPLMIntegMappingProjection_mxJPO {

	/**
	 * Built once in the static block from schema symbolic names resolved in an anonymous context.
	 */
	private static final String SELECT_FROM_MAPPING_TO_CHANGE_OBJECT_PROJECTION;
	private static final String SELECT_FROM_MAPPING_TO_CHANGE_OBJECT_PROJECTION_SHORT;

	private static final String SELECT_KIND_OF_EBOM_PENDING;
	private static final String SELECT_KIND_OF_VPMINSTANCE;


	/**
	 * Resolves one schema symbolic name. It is run through ContextUtil.runInAnonymousContext so
	 * the lookup needs no user context.
	 */
	private static class PropertyLoader implements ContextUtil.Callable {

		private final String m_PropertyName;

		PropertyLoader(String propertyName) {
			m_PropertyName = propertyName;
		}

		public Object call(Context context) {
			return PropertyUtil.getSchemaProperty(context, m_PropertyName);
		}
	}

	static {
		// An exception thrown here makes class initialization fail, so the class cannot be used
		// until it is reloaded.
		try {
			final String SYMB_attribute_BOMOperation = (String)ContextUtil.runInAnonymousContext(new PropertyLoader("attribute_BOMOperation"));

			final String SYMB_relationship_EBOMPending = (String)ContextUtil.runInAnonymousContext(new PropertyLoader("relationship_EBOMPending"));
			final String SYMB_relationship_EBOMChange = (String)ContextUtil.runInAnonymousContext(new PropertyLoader("relationship_EBOMChange"));
			final String SYMB_relationship_VPLMProjectionConfig = (String)ContextUtil.runInAnonymousContext(new PropertyLoader("relationship_VPLMProjectionConfig"));
			final String SYMB_relationship_VPLMrelVPMInstance = (String)ContextUtil.runInAnonymousContext(new PropertyLoader("relationship_VPLMrel@VPMInstance"));

			final String SYMB_type_PUEECO = (String)ContextUtil.runInAnonymousContext(new PropertyLoader("type_PUEECO"));

			StringBuilder sb = new StringBuilder();

			// The result reads fromrel[P].tomid[C|attribute[B] == 'Add'].from[E].from[V].id, where
			// P, C, B, E and V are the resolved names. It leads from a mapping to the projection
			// config id, through Add operations only.
			sb.append            ("fromrel["  ).append(SYMB_relationship_EBOMPending     ).append("]");
			sb.append       (".tomid["        ).append(SYMB_relationship_EBOMChange      ).append("|attribute[").append(SYMB_attribute_BOMOperation).append("] == 'Add']");
			sb.append      (".from["         ).append(SYMB_type_PUEECO                  ).append("]");
			sb.append      (".from["         ).append(SYMB_relationship_VPLMProjectionConfig   ).append("]");
			sb.append      (".id"                                                              );
			SELECT_FROM_MAPPING_TO_CHANGE_OBJECT_PROJECTION = sb.toString();

			sb = new StringBuilder();
			// Same path as above, without the filter on the BOM operation attribute.
			sb.append            ("fromrel["  ).append(SYMB_relationship_EBOMPending     ).append("]");
			sb.append       (".tomid["        ).append(SYMB_relationship_EBOMChange      ).append("]");
			sb.append      (".from["         ).append(SYMB_type_PUEECO                  ).append("]");
			sb.append      (".from["         ).append(SYMB_relationship_VPLMProjectionConfig   ).append("]");
			sb.append      (".id"                                                              );
			SELECT_FROM_MAPPING_TO_CHANGE_OBJECT_PROJECTION_SHORT = sb.toString();

			sb = new StringBuilder();
			// For example, type.kindof[X] with X the resolved EBOM pending name. It yields "TRUE"
			// or "FALSE" for a relationship.
			sb.append("type.kindof["     ).append(SYMB_relationship_EBOMPending).append("]");
			SELECT_KIND_OF_EBOM_PENDING = sb.toString();

			sb = new StringBuilder();
			sb.append("type.kindof["     ).append(SYMB_relationship_VPLMrelVPMInstance).append("]");
			SELECT_KIND_OF_VPMINSTANCE = sb.toString();
		}
		catch (MatrixException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Constructor.
	 */
	public VPLMIntegMappingProjection_mxJPO(Context context, String[] args) { }

	/**
	 * Record the source and the target of a connection in a mapping.
	 * @param context Enovia context.
	 * @param iMappingId Id of the mapping to record.
	 * @param iFromId Id of the from object of the logical connection to store.
	 * @param iFromPhysicalId Id of the from physical object of the logical connection to store.
	 * @param iToId Id of the to object of the logical connection to store.
	 * @param iToPhysicalId Id of the to physical object of the logical connection to store.
	 * @throws MatrixException
	 */
	private static void recordConnectionMapping(Context context, String iMappingId, String iFromId, String iFromPhysicalId, String iToId, String iToPhysicalId) throws MatrixException {

        // $1 is the relationship type. $2 and $3 are both the given id, so the new connection
        // starts and ends on that same relationship. The remaining pairs are attribute name and
        // value.
        String command = "add connection $1 fromrel $2 torel $3 $4 $5 $6 $7 $8 $9 $10 $11";

        String[] params = new String[] {
        	"VPLMIntegMapping-DeletedMapping",
        	iMappingId,
        	iMappingId,
            "VPLMIntegMapping-FromOID",
            iFromId,
            "VPLMIntegMapping-FromPhysicalID",
            iFromPhysicalId,
            "VPLMIntegMapping-ToOID",
            iToId,
            "VPLMIntegMapping-ToPhysicalID",
            iToPhysicalId};

        // Values go in as parameters, not joined into the command text.
        MqlUtil.mqlCommand(context, command, true, params);
	}

	/**
	 * When a relationship is deleted, record the connection of the related Mapping.<br/>
	 * Allow to get the synchronization of a change on the disconnectionof a relationship.
	 *
	 * @param context Enovia context.
	 * @param iRelId Id of the deleted relationship.
	 * @param iRelType Type of the mapping event type.
	 * @param iContent true for an EBOM pending relationship, false for a VPM instance.
	 * @throws MatrixException
	 * @throws VPLMIntegException
	 */
	private static void backupConnectionMappingOnRelationDeletion(Context context, String iRelId, String iRelType, boolean iContent) throws MatrixException, VPLMIntegException {

		///////////////////////////////////////////////////////////////////////
		// Get the related mapping, if any
		///////////////////////////////////////////////////////////////////////
		String MappingPLMxIntegLinkType = VPLMIntegParamObject.getInstance(context, "VPLMInteg-SynchParameters", "vplm").getMappingRelationForRel(context,iRelType,iContent);
		StringBuilder sb = new StringBuilder();
		// For an EBOM pending relationship the mapping hangs from it; for a VPM instance it points
		// to it.
		if (iContent) sb.append("frommid[").append(MappingPLMxIntegLinkType).append("].id");
		else          sb.append("tomid[")  .append(MappingPLMxIntegLinkType).append("].id");

		StringList slSelect = new StringList(5);
		slSelect.add(sb.toString());

		RelationshipWithSelectList rws = Relationship.getSelectRelationshipData(context,new String[] {iRelId},slSelect);
		// Only one id is asked for, so element 0 is that relationship's row.
		String sMappingId = rws.getElement(0).getSelectData(sb.toString());

		///////////////////////////////////////////////////////////////////////
		// If a Mapping related, save the deleted connection id (from and to)
		///////////////////////////////////////////////////////////////////////
		if (null != sMappingId && 0 != sMappingId.length()) {

			slSelect.clear();
			slSelect.add(SELECT_FROM_MAPPING_TO_CHANGE_OBJECT_PROJECTION);

			slSelect.add("fromrel.id");
			slSelect.add("fromrel.physicalid");
			slSelect.add("torel.id");
			slSelect.add("torel.physicalid");

			rws = Relationship.getSelectRelationshipData(context,new String[] { sMappingId },slSelect);
			RelationshipWithSelect rel = rws.getElement(0);

			String sProjectionId = rel.getSelectData(SELECT_FROM_MAPPING_TO_CHANGE_OBJECT_PROJECTION_SHORT);

			// Recording happens only when the mapping leads to a projection config. The from and
			// to ids of the mapping are stored on it.
			if (null != sProjectionId && 0 != sProjectionId.length()) {
				recordConnectionMapping(context,sProjectionId,rel.getSelectData("fromrel.id"),rel.getSelectData("fromrel.physicalid"),rel.getSelectData("torel.id"),rel.getSelectData("torel.physicalid"));
			}
		}
	}

	/**
	 * When a relation is deleted, record the connection of the related Mapping, if any.
	 * Only EBOM pending and VPM instance relationships are handled.
	 * 
	 * @param context
	 * @param args args[0]: id of the relationship, args[1]: type of the relationship
	 * @return 0
	 * @throws VPLMIntegException 
	 * @throws MatrixException 
	 */
	public int backupConnectionMappingForPUEECOSync(Context context, String[] args) throws MatrixException, VPLMIntegException {

		// Does nothing, and returns 0, when the PUEECO sync environment is off.
		if (VPLMIntegrationEnvVariable.isEnvirPUEECOSync(context)) {

			final String sRelId     = args[0];
			final String sRelType   = args[1];

            ///////////////////////////////////////////////////////////////////////
            // Is it a "EBOMPending" instanciation relationship to be disconnected ?
            ///////////////////////////////////////////////////////////////////////

			StringList slSelect = new StringList(2);
	        slSelect.add(SELECT_KIND_OF_EBOM_PENDING);
	        slSelect.add(SELECT_KIND_OF_VPMINSTANCE);

			RelationshipWithSelectList rws = Relationship.getSelectRelationshipData(context, new String[] { sRelId },slSelect);
			RelationshipWithSelect rel = rws.getElement(0);
			// parseBoolean is case-insensitive, so "TRUE" reads as true. A null or missing value
			// reads as false.
			boolean bIsTypeEBOMPending = Boolean.parseBoolean(rel.getSelectData(SELECT_KIND_OF_EBOM_PENDING));
			boolean bIsTypeVPMInstance = Boolean.parseBoolean(rel.getSelectData(SELECT_KIND_OF_VPMINSTANCE));

			// EBOM pending is checked first. A relationship of neither kind is ignored.
			if (bIsTypeEBOMPending) {
				backupConnectionMappingOnRelationDeletion(context,sRelId,sRelType,true);
			}

			else if (bIsTypeVPMInstance) {
				backupConnectionMappingOnRelationDeletion(context,sRelId,sRelType,false);
			}
		}
		return 0;
	}
}
