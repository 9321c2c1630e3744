/*
 * Aligns the owner, organization and project of two objects with those of an assembly: the object
 * linked through the assembly's single AssemblyPart Specification connection, and the object that
 * one reaches over the V_Owner relation. Values are compared ignoring case and written only when
 * they differ, so each object gets only the changes it needs. An overload that takes one id string
 * wraps it into the argument array.
 */
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;

import java.util.Iterator;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMIntegModifyAssemblyPartSpecVectorOwnership_mxJPO {
		
	public int modifyAssemblyPartSpecVectorOwnership(Context context, String[] args) throws VPLMIntegException, MatrixException {
		
		String Id = args[0];

		VPLMBusObject assemblyObjBus = new VPLMBusObject(context,Id);

		// Runs only when exactly one such connection exists; with none or several, nothing is
		// changed and 0 is still returned.
		if (assemblyObjBus.getOutgoingConnections("AssemblyPart Specification", null).size() == 1)
		{
			Map id2VplmObjMap = assemblyObjBus.getOutgoingRelatedObjects("AssemblyPart Specification", null, "AssemblyPartSpecReference", null);
			Iterator iter = id2VplmObjMap.keySet().iterator();
			// Takes the first key of the returned map as the specification object.
			VPLMBusObject vplmObjBus = (VPLMBusObject) iter.next();

			// Loads, by its physical id, the object at the far end of the specification's V_Owner
			// relation.
			VPLMBusObject vpmRef = new VPLMBusObject(context, vplmObjBus.getSelectableValue("from[VPLMrel/PLMConnection/V_Owner].to.physicalid"));
			
			String sVectorAssemblyOwner = assemblyObjBus.getSelectableValue("owner");
			String sVectorAssemblyOrganization = assemblyObjBus.getSelectableValue("organization");
			String sVectorAssemblyProject = assemblyObjBus.getSelectableValue("project");
			
			String sVectorVpmRefOwner = vplmObjBus.getSelectableValue("owner");
			// Compared ignoring case, so an assembly owner "Designer" and a current owner
			// "designer" count as equal and no write happens.
			if (!sVectorAssemblyOwner.equalsIgnoreCase(sVectorVpmRefOwner))
			{
				vplmObjBus.setBasicOwnerName(sVectorAssemblyOwner);
			}

			String sVectorVpmRefOrganization = vplmObjBus.getSelectableValue("organization");
			if (!sVectorAssemblyOrganization.equalsIgnoreCase(sVectorVpmRefOrganization))
			{
				vplmObjBus.setBasicOrganizationName(sVectorAssemblyOrganization);
			}

			String sVectorVpmRefProject = vplmObjBus.getSelectableValue("project");
			if (!sVectorAssemblyProject.equalsIgnoreCase(sVectorVpmRefProject))
			{
				vplmObjBus.setBasicProjectName(sVectorAssemblyProject);
			}

			String sPhysicalForOwner = vpmRef.getSelectableValue("owner");
			if (!sVectorAssemblyOwner.equalsIgnoreCase(sPhysicalForOwner))
			{
				vpmRef.setBasicOwnerName(sVectorAssemblyOwner);
			}

			String sPhysicalForOrganization = vpmRef.getSelectableValue("organization");
			if (!sVectorAssemblyOrganization.equalsIgnoreCase(sPhysicalForOrganization))
			{
				vpmRef.setBasicOrganizationName(sVectorAssemblyOrganization);
			}

			String sPhysicalForProject = vpmRef.getSelectableValue("project");
			if (!sVectorAssemblyProject.equalsIgnoreCase(sPhysicalForProject))
			{
				vpmRef.setBasicProjectName(sVectorAssemblyProject);
			}		
		}
		
		return 0;
	}

	public int modifyAssemblyPartSpecVectorOwnership(Context context,String args) throws VPLMIntegException, MatrixException{
		
		return modifyAssemblyPartSpecVectorOwnership(context, new String [] {args});

	}

}
