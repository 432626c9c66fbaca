/*
 * Builds Trading Networks XML document types for seven message kinds (six ebMS 3.0 kinds plus SOAP
 * fault) and registers those not yet present. Each row of as4DocSpecs describes one kind, and
 * createAS4BizDoc turns a row into an XMLDocType. registerTNBizDocTypes builds every row's type
 * and passes it to registerDocType, which adds it through the wm.tn.doctype:add service.
 * getAllDocTypes returns the type IDs in the same index order as the table.
 */
package com.zallador.estd.ebms.util.tn;

import com.zallador.estd.ebms.logging.EBMSLogger;
import com.wm.app.b2b.server.Service;
import com.wm.app.tn.db.BizDocTypeStore;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.doc.XMLDocType;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;

import java.sql.Timestamp;

public class AS4BizDocType implements TNConstants {

  /**
   * Row indexes into as4DocSpecs; they must match the table's row order and the slots
   * getAllDocTypes fills.
   */
  private static final int USERMESSAGE_INDEX = 0;

  private static final int ERRORMESSAGE_INDEX = 1;

  private static final int RECEIPTMESSAGE_INDEX = 2;

  private static final int PULLREQUEST_INDEX = 3;

  private static final int BUNDLEDMESSAGE_INDEX = 4;

  private static final int SOAPFAULT_INDEX = 5;

  private static final int FRAGMENTMESSAGE_INDEX = 6;

  /**
   * Row count that sizes the registration loop and the getAllDocTypes array, so a row added to the
   * table is skipped unless this is raised too.
   */
  private static final int definedMessageTypes = 7;

  public String getContentType(BizDocEnvelope bizdoc) {
    return "multipart/related";
  }

  /**
   * Columns in order: type name, type ID, description, and the MESSAGE_VO_TYPE value put in the
   * pipeline match.
   */
  private static String[][] as4DocSpecs = new String[][] { { DOCTYPE_USERMESSAGE, DOCTYPE_USERMESSAGE_ID, DOCTYPE_USERMESSAGE_DESC, "UserMessage" },

  { DOCTYPE_ERROR, DOCTYPE_ERROR_ID, DOCTYPE_ERROR_DESC, "Error" },

  { DOCTYPE_RECEIPT, DOCTYPE_RECEIPT_ID, DOCTYPE_RECEIPT_DESC, "Receipt" },

  { DOCTYPE_PULLREQUEST, DOCTYPE_PULLREQUEST_ID, DOCTYPE_PULLREQUEST_DESC, "PullRequest" },

  { DOCTYPE_BUNDLED, DOCTYPE_BUNDLED_ID, DOCTYPE_BUNDLED_DESC, "Bundled" },

  { DOCTYPE_SOAPFAULT, DOCTYPE_SOAPFAULT_ID, DOCTYPE_SOAPFAULT_DESC, "Fault" },

  { DOCTYPE_MESSAGEFRAGMENT, DOCTYPE_MESSAGEFRAGMENT_ID, DOCTYPE_MESSAGEFRAGMENT_DESC, "MessageFragment" } };

  /**
   * Column positions within each as4DocSpecs row.
   */
  private static final int NAME_INDEX = 0;

  private static final int ID_INDEX = 1;

  private static final int DESCRIPTION_INDEX = 2;

  private static final int PIPELINEMATCH_INDEX = 3;

  /**
   * messageIndex must lie in 0 to definedMessageTypes-1, or the array access throws
   * ArrayIndexOutOfBoundsException. Each call builds a new type stamped with the current time. For
   * example, index 2 gives a pipeline match of MESSAGE_VO_TYPE = "Receipt".
   */
  public static XMLDocType createAS4BizDoc(int messageIndex) {
    String[] spec = as4DocSpecs[messageIndex];
    XMLDocType bdType = new XMLDocType();
    bdType.setName(spec[NAME_INDEX]);
    bdType.setId(spec[ID_INDEX]);
    bdType.setDescription(spec[DESCRIPTION_INDEX]);
    bdType.setLastModifiedTime(new Timestamp(System.currentTimeMillis()));
    IData pipelineMatch = IDataFactory.create();
    ValuesEmulator.put(pipelineMatch, "MESSAGE_VO_TYPE", spec[PIPELINEMATCH_INDEX]);
    bdType.setPipelineMatchIData(pipelineMatch);
    return bdType;
  }

  public static XMLDocType createUserMessageBizDoc() {
    return createAS4BizDoc(USERMESSAGE_INDEX);
  }

  public static XMLDocType createReceiptBizDoc() {
    return createAS4BizDoc(RECEIPTMESSAGE_INDEX);
  }

  public static XMLDocType createErrorBizDoc() {
    return createAS4BizDoc(ERRORMESSAGE_INDEX);
  }

  public static XMLDocType createPullRequestBizDoc() {
    return createAS4BizDoc(PULLREQUEST_INDEX);
  }

  public static XMLDocType createBundledBizDoc() {
    return createAS4BizDoc(BUNDLEDMESSAGE_INDEX);
  }

  public static XMLDocType createSoapFaultBizDoc() {
    return createAS4BizDoc(SOAPFAULT_INDEX);
  }

  public static XMLDocType createMessageFragmentBizDoc() {
    return createAS4BizDoc(FRAGMENTMESSAGE_INDEX);
  }

  /**
   * Returns true if a type of that name already exists or the add call completes; an exception is
   * logged as a warning and gives false. Only the name is checked, so an existing type with other
   * fields is left as it is.
   */
  private static boolean registerDocType(BizDocType bizdoc) {
    IData in = IDataFactory.create();
    boolean success = false;
    if (null != BizDocTypeStore.getByName(bizdoc.getName(), false, false)) {
      success = true;
    }
    if (!success) {
      in = IDataFactory.create();
      ValuesEmulator.put(in, "type", bizdoc);
      try {
        Service.doInvoke(NSName.create("wm.tn.doctype:add"), in);
        // updateCount is read back from the same IData after the call and used only in the log
        // entry.
        String updateCount = ValuesEmulator.getString(in, "updateCount");
        success = true;
        EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 1011, new String[] { bizdoc.getName(), String.valueOf(updateCount) });
      } catch (Exception e) {
        EBMSLogger.logWarning(e.getMessage());
      }
    }

    return success;
  }

  /**
   * Each failed registration logs an error and the loop moves on, so one failure does not stop the
   * remaining types.
   */
  public static void registerTNBizDocTypes() {
    boolean success = true;
    for (int i = 0; i < definedMessageTypes; i++) {
      success = registerDocType(createAS4BizDoc(i));
      if (!success) {
        EBMSLogger.logError("There was an error while registering the TN bizDoc types");
      }
    }
  }

  /**
   * A new array is built on each call, indexed like as4DocSpecs; for example, element 1 is
   * DOCTYPE_ERROR_ID.
   */
  public static String[] getAllDocTypes() {
    String allDocs[] = new String[definedMessageTypes];
    allDocs[USERMESSAGE_INDEX] = DOCTYPE_USERMESSAGE_ID;
    allDocs[ERRORMESSAGE_INDEX] = DOCTYPE_ERROR_ID;
    allDocs[RECEIPTMESSAGE_INDEX] = DOCTYPE_RECEIPT_ID;
    allDocs[PULLREQUEST_INDEX] = DOCTYPE_PULLREQUEST_ID;
    allDocs[BUNDLEDMESSAGE_INDEX] = DOCTYPE_BUNDLED_ID;
    allDocs[SOAPFAULT_INDEX] = DOCTYPE_SOAPFAULT_ID;
    allDocs[FRAGMENTMESSAGE_INDEX] = DOCTYPE_MESSAGEFRAGMENT_ID;
    return allDocs;
  }

}
