package com.zallador.estd.ebms.util;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Namespaces, roles and name lists shared by the ebMS packaging classes and their readers.
 */
public class MessageConstants {

	public static final String EB_NS = "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/";
	public static final String EB_PREFIX = "eb";
	public static final String MF_NS = "http://docs.oasis-open.org/ebxml-msg/ns/v3.0/mf/2010/04/";
	public static final String MULTIHOP_NS = "http://docs.oasis-open.org/ebxml-msg/ns/ebms/v3.0/multihop/200902/";
	public static final String WSA_NS = "http://www.w3.org/2005/08/addressing";
	public static final String DS_NS = "http://www.w3.org/2000/09/xmldsig#";
	public static final String EBBP_NS = "http://docs.oasis-open.org/ebxml-bp/ebbp-signals-2.0";
	public static final String NEXTMSH_ROLE = "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/part2/200811/nextmsh";
	public static final String DEFAULT_ROLE = EB_NS + "defaultRole";

	/** PullRequest children compared by their text and attributes. */
	public static final List<String> simpleSelectionIdList = Arrays.asList("RefToMessageId", "ConversationId",
			"AgreementRef", "Service", "Action");

	/** PullRequest children compared by their child elements and attributes. */
	public static final List<String> complexSelectionIdList = Arrays.asList("From", "To", "MessageProperties");

	/** Folder for temporary fragment files, relative to the package directory. */
	public static final String FRAGMENT_FOLDER = "Temp" + File.separator + "fragments";
}
