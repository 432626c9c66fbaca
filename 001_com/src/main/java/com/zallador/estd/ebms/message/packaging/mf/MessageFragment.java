/*
 * Builds the XML element for one message fragment in the mf namespace. The constructor turns each
 * argument into a child element. GroupId and FragmentNum are always written, and the other
 * children only when a value is present. It also keeps the raw arguments in package-private
 * fields. The short constructor delegates with only the reference, group id and fragment number
 * filled in.
 */
package com.zallador.estd.ebms.message.packaging.mf;

import com.zallador.estd.ebms.message.packaging.core.Element;
import com.zallador.estd.ebms.util.StringUtil;

public class MessageFragment extends Element
{
   private static final long serialVersionUID = -7981389963625332512L;

   String href;
   String groupID;
   String fragmentCount;
   String fragmentNumber;
   MessageFragmentHeader header;
   String action;
   String messageSize;
   String compressionAlgorithm;
   String compressedSize;

   /**
    * Children are added in this sequence: GroupId, MessageSize, FragmentCount, FragmentNum, the
    * header, Action, CompressionAlgorithm, CompressedMessageSize. GroupId and FragmentNum get no
    * guard, so they are added even when their value is null or empty.
    */
   public MessageFragment(String href, String groupID, String messageSize,
         String fragmentCount, String fragmentNumber,
         MessageFragmentHeader header, String action,
         String compressionAlgorithm, String compressedSize)
   {
      super("MessageFragment", "http://docs.oasis-open.org/ebxml-msg/ns/v3.0/mf/2010/04/", "mf");

      if (!StringUtil.isEmptyString(href))
         this.addAttribute("href", href);

      Element groupIDElm = this.addElement("GroupId", "mf");
      if (groupIDElm != null)
      {
         groupIDElm.setText(groupID);
      }
      // MessageSize is only written when it is a positive number
      if (!StringUtil.isEmptyString(messageSize)
            && Long.parseLong(messageSize) > 0)
      {
         Element messageSizeElm = this.addElement("MessageSize", "mf");
         if (messageSizeElm != null)
         {
            messageSizeElm.setText(messageSize);
         }
      }
      if (!StringUtil.isEmptyString(fragmentCount))
      {
         Element fragmentCountElm = this.addElement(
               "FragmentCount", "mf");
         if (fragmentCountElm != null)
            fragmentCountElm.setText(fragmentCount);
      }
      Element fragmentNumberElm = this.addElement("FragmentNum", "mf");
      if (fragmentNumberElm != null)
         fragmentNumberElm.setText(fragmentNumber);
      // The header arrives as a ready-built element and is attached between FragmentNum and
      // Action.
      if (header != null)
         this.addChild(header);
      if (!StringUtil.isEmptyString(action))
      {
         Element actionElm = this.addElement("Action", "mf");
         if (actionElm != null)
            actionElm.setText(action);
      }
      if (!StringUtil.isEmptyString(compressionAlgorithm))
      {
         Element compressionAlgElm = this.addElement(
               "CompressionAlgorithm", "mf");
         if (compressionAlgElm != null)
         {
            compressionAlgElm.setText(compressionAlgorithm);
         }
      }
      if (!StringUtil.isEmptyString(compressedSize))
      {
         Element compreSizeElm = this.addElement(
               "CompressedMessageSize", "mf");
         if (compreSizeElm != null)
            compreSizeElm.setText(compressedSize);
      }
      // The fields are assigned only after all elements exist, and they hold the arguments as
      // given rather than what was written.
      this.href = href;
      this.groupID = groupID;
      this.messageSize = messageSize;
      this.fragmentCount = fragmentCount;
      this.fragmentNumber = fragmentNumber;
      this.header = header;
      this.action = action;
      this.compressionAlgorithm = compressionAlgorithm;
      this.compressedSize = compressedSize;
   }

   public MessageFragment(String href, String groupID, String fragmentNumber)
   {
      // There is no header and no compression data here. messageSize, fragmentCount and action are
      // passed as empty strings, which the guards above skip.
      this(href, groupID, "", "", fragmentNumber, null, "", null, null);
   }
}
