/*
 * Turns a Throwable into a user-facing message built from string resources. Static maps tie config
 * failure reasons, key error types, key formats and parsed value classes to resource ids.
 * getErrorMessage picks among them by inspecting a ConfigException found in the cause chain,
 * falling back to the throwable's own message or its class name.
 */
package com.welralix.android.util;

import android.content.res.Resources;

import com.welralix.R;
import com.welralix.android.Application;
import com.welralix.config.ConfigException;
import com.welralix.config.InetEndpoint;
import com.welralix.config.IpNetwork;
import com.welralix.config.ParseException;
import com.welralix.crypto.Key;
import com.welralix.crypto.KeyException;

import java.net.InetAddress;
import java.util.EnumMap;
import java.util.Map;

/**
 * Look up error messages for various configuration problems.
 */

public final class ErrorMessages {
    /**
     * Resource ids keyed by failure reason, used when the ConfigException has no key or parse
     * cause.
     */
    private static final Map<ConfigException.Reason, Integer> configReasonMessages;
    /**
     * Explanations used only for key length errors, chosen by the expected key format.
     */
    private static final Map<Key.KeyFormat, Integer> keyFormatMessages;
    private static final Map<KeyException.KeyErrorType, Integer> keyErrorMessages;
    /**
     * Keyed by the class being parsed; a class not in this map falls back to the generic parse
     * label.
     */
    private static final Map<Class, Integer> parseErrorMessages;

    static {
        configReasonMessages = new EnumMap<>(java9.util.Maps.of(
                ConfigException.Reason.INVALID_KEY, R.string.bad_config_reason_invalid_key,
                ConfigException.Reason.INVALID_NUMBER, R.string.bad_config_reason_invalid_number,
                ConfigException.Reason.INVALID_VALUE, R.string.bad_config_reason_invalid_value,
                ConfigException.Reason.MISSING_ATTRIBUTE, R.string.bad_config_reason_missing_attribute,
                ConfigException.Reason.MISSING_SECTION, R.string.bad_config_reason_missing_section,
                ConfigException.Reason.MISSING_VALUE, R.string.bad_config_reason_missing_value,
                ConfigException.Reason.SYNTAX_ERROR, R.string.bad_config_reason_syntax_error,
                ConfigException.Reason.UNKNOWN_ATTRIBUTE, R.string.bad_config_reason_unknown_attribute,
                ConfigException.Reason.UNKNOWN_SECTION, R.string.bad_config_reason_unknown_section));
        keyFormatMessages = new EnumMap<>(java9.util.Maps.of(
                Key.KeyFormat.BASE64, R.string.key_length_explanation_base64,
                Key.KeyFormat.BINARY, R.string.key_length_explanation_binary,
                Key.KeyFormat.HEX, R.string.key_length_explanation_hex
        ));
        keyErrorMessages = new EnumMap<>(java9.util.Maps.of(
                KeyException.KeyErrorType.CONTENTS, R.string.key_contents_error,
                KeyException.KeyErrorType.LENGTH, R.string.key_length_error
        ));
        parseErrorMessages = java9.util.Maps.of(
                InetAddress.class, R.string.parse_error_inet_address,
                InetEndpoint.class, R.string.parse_error_inet_endpoint,
                IpNetwork.class, R.string.parse_error_inet_network,
                Integer.class, R.string.parse_error_integer
        );
    }

    public static String getErrorMessage(final Throwable errorParameter) {
        Throwable error = errorParameter;
        Resources r = Application.getInstance().getResources();
        // A null throwable gets the unknown-error text.
        if (error == null) {
            return r.getString(R.string.unknown_error);
        }
        // Walks down the causes, stopping at the first ConfigException or at the deepest cause.
        // Example: a RuntimeException wrapping a ConfigException yields the ConfigException; one
        // wrapping an IOException with no cause yields the IOException.
        while (error.getCause() != null) {
            if (error instanceof ConfigException)
                break;
            error = error.getCause();
        }
        final String message;
        if (error instanceof ConfigException) {
            final ConfigException e = (ConfigException) error;
            String reasonText;
            // The reason text depends on the ConfigException's own cause: a key error uses its
            // type, a parse error names what was being parsed plus the offending text, and
            // anything else uses the reason with e.text.
            if (e.getCause() instanceof KeyException) {
                KeyException ke = (KeyException) e.getCause();
                reasonText = r.getString(keyErrorMessages.get(ke.type));
            } else if (e.getCause() instanceof ParseException) {
                ParseException pe = (ParseException) e.getCause();
                reasonText = r.getString(R.string.parse_error_reason, r.getString(
                        parseErrorMessages.containsKey(pe.parsingClass) ? parseErrorMessages.get(pe.parsingClass) : R.string.parse_error_generic), pe.text);
            } else {
                reasonText = r.getString(configReasonMessages.get(e.reason), e.text);
            }
            // Top-level errors name only the location; others also name the section.
            String contextText = e.section == ConfigException.Section.TOP_LEVEL
                    ? r.getString(R.string.bad_config_context_top_level, e.location.displayName)
                    : r.getString(R.string.bad_config_context, e.location.displayName, e.section.displayName);
            String explanation;
            // Only key length errors get an explanation, the one for the key's format; key content
            // errors get none.
            if (e.getCause() instanceof KeyException) {
                KeyException ke = (KeyException) e.getCause();
                if (ke.type == KeyException.KeyErrorType.LENGTH)
                    explanation = r.getString(keyFormatMessages.get(ke.format));
                else
                    explanation = "";
            } else if (e.getCause() instanceof ParseException) {
                ParseException pe = (ParseException) e.getCause();
                // Parse explanations start with ": " because they are appended straight after the
                // formatted message.
                explanation = pe.getMessage() != null ? ": " + pe.getMessage() : "";
            } else if (e.location == ConfigException.Location.LISTEN_PORT)
                explanation = r.getString(R.string.bad_config_explanation_udp_port);
            else if (e.location == ConfigException.Location.MTU)
                explanation = r.getString(R.string.bad_config_explanation_positive_number);
            else if (e.location == ConfigException.Location.PERSISTENT_KEEPALIVE)
                explanation = r.getString(R.string.bad_config_explanation_pka);
            else
                explanation = "";
            // Final text is the bad-config template filled with reason and context, with the
            // explanation appended.
            message = r.getString(R.string.bad_config_error, reasonText, contextText) + explanation;
        } else if (error.getMessage() != null) {
            message = error.getMessage();
        } else {
            message = r.getString(R.string.generic_error, error.getClass().getSimpleName());
        }
        return message;
    }
}
