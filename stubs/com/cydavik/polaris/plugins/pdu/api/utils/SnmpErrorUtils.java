/*
 * Stand-in for the host API's SNMP error messages (the host's API library is not in this
 * repository): SNMP_ERROR_... message keys, and their readable text.
 */
package com.cydavik.polaris.plugins.pdu.api.utils;

import java.util.Locale;

import org.snmp4j.PDU;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.SMIConstants;

public class SnmpErrorUtils {
	private static final String KEY_PREFIX = "SNMP_ERROR_";

	/** Keys of the error-status values 0 to 18 of RFC 3416. */
	private static final String[] PDU_ERRORS = { "NO_ERROR", "TOO_BIG", "NO_SUCH_NAME", "BAD_VALUE", "READ_ONLY",
			"GEN_ERR", "NO_ACCESS", "WRONG_TYPE", "WRONG_LENGTH", "WRONG_ENCODING", "WRONG_VALUE", "NO_CREATION",
			"INCONSISTENT_VALUE", "RESOURCE_UNAVAILABLE", "COMMIT_FAILED", "UNDO_FAILED", "AUTHORIZATION_ERROR",
			"NOT_WRITABLE", "INCONSISTENT_NAME" };

	private static final OID[] REPORT_OIDS = { SnmpConstants.usmStatsUnsupportedSecLevels,
			SnmpConstants.usmStatsNotInTimeWindows, SnmpConstants.usmStatsUnknownUserNames,
			SnmpConstants.usmStatsUnknownEngineIDs, SnmpConstants.usmStatsWrongDigests,
			SnmpConstants.usmStatsDecryptionErrors };
	private static final String[] REPORT_ERRORS = { "UNSUPPORTED_SECURITY_LEVEL", "NOT_IN_TIME_WINDOW",
			"UNKNOWN_USER_NAME", "UNKNOWN_ENGINE_ID", "WRONG_DIGEST", "DECRYPTION_ERROR" };

	/**
	 * A readable message, as the host shows it.
	 */
	public static class I18nMessage {
		private final String m_message;

		I18nMessage(String message) {
			m_message = message;
		}

		public String getMessage() {
			return m_message;
		}
	}

	public static String getPduErrorMessage(int errorStatus) {
		if (errorStatus < 0 || errorStatus >= PDU_ERRORS.length)
			return KEY_PREFIX + "UNKNOWN";
		return KEY_PREFIX + PDU_ERRORS[errorStatus];
	}

	/**
	 * @param syntax the syntax of an exception value in a response
	 */
	public static String mapASNSyntaxIdentifierToSnmpErrorMessage(int syntax) {
		switch (syntax) {
		case SMIConstants.EXCEPTION_NO_SUCH_OBJECT:
			return KEY_PREFIX + "NO_SUCH_OBJECT";
		case SMIConstants.EXCEPTION_NO_SUCH_INSTANCE:
			return KEY_PREFIX + "NO_SUCH_INSTANCE";
		case SMIConstants.EXCEPTION_END_OF_MIB_VIEW:
			return KEY_PREFIX + "END_OF_MIB_VIEW";
		default:
			return KEY_PREFIX + "UNKNOWN";
		}
	}

	/**
	 * @param report an SNMPv3 REPORT, whose first binding names the USM counter that was raised
	 */
	public static String getSnmpv3ReportErrorMessage(PDU report) {
		if (report.size() > 0) {
			OID counter = report.get(0).getOid();
			for (int i = 0; i < REPORT_OIDS.length; i++) {
				if (counter.startsWith(REPORT_OIDS[i]))
					return KEY_PREFIX + REPORT_ERRORS[i];
			}
		}
		return KEY_PREFIX + "REPORT";
	}

	/**
	 * @return the key's readable text, e.g. "Not writable" for SNMP_ERROR_NOT_WRITABLE; any other
	 *         message as it is
	 */
	public static I18nMessage getI18nMessage(String key) {
		if (key == null || !key.startsWith(KEY_PREFIX))
			return new I18nMessage(key);
		String words = key.substring(KEY_PREFIX.length()).replace('_', ' ').toLowerCase(Locale.ROOT);
		return new I18nMessage(Character.toUpperCase(words.charAt(0)) + words.substring(1));
	}
}
