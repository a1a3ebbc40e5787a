/*
 * Carries a single boolean result and has no methods or other state.
 */
package yc;

// The answer of Games.get_preSMS_status: whether a purchase may go ahead.
public class SmsStatus {
	boolean m_bSuccess;
}
