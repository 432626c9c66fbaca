package com.zallador.estd.ebms.message.packaging.mf;

import com.zallador.estd.ebms.message.packaging.core.Element;
import com.zallador.estd.ebms.util.StringUtil;

public class MessageFragmentHeader extends Element 
{

   private static final long serialVersionUID = -5069937330530343262L;
   String contentType;
   String boundary;
   String type;
   String start;
   String startInfo;
   String contentDescription;
   
   public MessageFragmentHeader(String contentType, String boundary, String type, String start)
   {
      super("MessageHeader", "http://docs.oasis-open.org/ebxml-msg/ns/v3.0/mf/2010/04/", "mf");
      Element contentTypeElm = this.addElement("Content-Type", "mf");
      if(contentTypeElm != null)
         contentTypeElm.setText(contentType);
      Element boundaryElm = this.addElement("Boundary", "mf");
      if(boundaryElm != null)
         boundaryElm.setText(boundary);
      Element typeElm = this.addElement("Type", "mf");
      if(typeElm != null)
         typeElm.setText(type);
      Element startElm = this.addElement("Start", "mf");
      if(startElm != null)
         startElm.setText(start);
      
      this.contentType = contentType;
      this.boundary = boundary;
      this.type = type;
      this.start = start;
   }
   
   public MessageFragmentHeader(String contentType, String boundary, String type, String start, String contentDescrp)
   {
      this(contentType, boundary, type, start);
      if(!StringUtil.isEmptyString(contentDescrp))
      {
         Element contentDescrpElm = this.addElement("Content-Description", "mf");
         if(contentDescrpElm != null)
            contentDescrpElm.setText(contentDescrp);
         this.contentDescription = contentDescrp;
      }

   }
/**
 * Gets the contentType
 *
 * @return The contentType.
 */
public String getContentType()
{
   return contentType;
}
/**
 * Set contentType. 
 *
 * @param contentType The contentType to set.
 */
public void setContentType(String contentType)
{
   this.contentType = contentType;
}
/**
 * Gets the boundary
 *
 * @return The boundary.
 */
public String getBoundary()
{
   return boundary;
}
/**
 * Set boundary. 
 *
 * @param boundary The boundary to set.
 */
public void setBoundary(String boundary)
{
   this.boundary = boundary;
}
/**
 * Gets the type
 *
 * @return The type.
 */
public String getType()
{
   return type;
}
/**
 * Set type. 
 *
 * @param type The type to set.
 */
public void setType(String type)
{
   this.type = type;
}
/**
 * Gets the start
 *
 * @return The start.
 */
public String getStart()
{
   return start;
}
/**
 * Set start. 
 *
 * @param start The start to set.
 */
public void setStart(String start)
{
   this.start = start;
}
/**
 * Gets the startInfo
 *
 * @return The startInfo.
 */
public String getStartInfo()
{
   return startInfo;
}
/**
 * Set startInfo. 
 *
 * @param startInfo The startInfo to set.
 */
public void setStartInfo(String startInfo)
{
   this.startInfo = startInfo;
}
/**
 * Gets the contentDescription
 *
 * @return The contentDescription.
 */
public String getContentDescription()
{
   return contentDescription;
}
/**
 * Set contentDescription. 
 *
 * @param contentDescription The contentDescription to set.
 */
public void setContentDescription(String contentDescription)
{
   this.contentDescription = contentDescription;
}
   

}
