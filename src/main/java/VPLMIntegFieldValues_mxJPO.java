import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.vplmintegration.util.MatrixUtil;
import com.matrixone.vplmintegration.util.VPLMxIntegrationUtilities;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.JPO;

/**
 * This class contains the methods to calculate field values.
 */
public class VPLMIntegFieldValues_mxJPO  {

    /**
     * Compute the value of the field 'VPM Controlled'
     * @param context the eMatrix <code>Context</code> object
     * @param args the packed arguments holding the request map
     * @return the calculated value to be displayed
     */
  public static String getAttrVPMControlledValue(Context context, String[] args) throws VPLMIntegException {
        Map programMap;
        try {
            programMap = (Map)JPO.unpackArgs(args);
        } catch (Exception e) {
            throw new VPLMIntegException(e);
        }
        // The args must unpack to a map whose "requestMap" holds "objectId". A missing entry
        // throws NullPointerException.
        String strObjectId = (String)((Map)programMap.get("requestMap")).get("objectId");
    // "" is returned when the object has no mapped object or the attribute is null.
    String ret="";
    VPLMBusObject boEBOM = new VPLMBusObject(context, strObjectId);
    
    boEBOM = VPLMxIntegrationUtilities.getMappedObjectBO(context, boEBOM);
    
    if(boEBOM != null)
    {
      String isVPLMControlled = boEBOM.getAttributeValue(IRPCNaming.ATTRIB_PLMREF_V_ISVPLMCONTROLLED);
      
      // collect the object and its chain of clone originals
      List<VPLMBusObject> list = new ArrayList<VPLMBusObject>();
      // The chain starts from the displayed object, not the mapped one held in boEBOM now.
      list.add(new VPLMBusObject(context, strObjectId));
      VPLMBusObject clonedBOi = MatrixUtil.getCloneOriginalObject(new VPLMBusObject(context, strObjectId));
      while (clonedBOi != null)
      {
          list.add(clonedBOi);
          VPLMBusObject t_clonedBOii = MatrixUtil.getCloneOriginalObject(clonedBOi);
          clonedBOi = !list.contains(t_clonedBOii) ? t_clonedBOii : null;
      }

      if(null != isVPLMControlled)
      {
          // parseBoolean treats anything but "true" (any case) as false. A true value is shown as
          // "FALSE" when a farthest duplicate exists in the clone chain.
          if (Boolean.parseBoolean(isVPLMControlled) && (null != MatrixUtil.findFarthestDuplicate(context,
                  list, boEBOM, "Part Specification")))
          {
              isVPLMControlled = "FALSE";
          }

          ret = isVPLMControlled;
      }
    }
    return ret;
  }
}
