/*
 * Carries a Reason alongside the message text.
 */
package com.bridefen.yoursign;

public class LogicalException extends Exception
{
	public enum Reason
	{
		CannotGeneratePk, CannotParseAc, CannotReadNFC, CannotCreateSignature;
	};

	private Reason reason;

	public LogicalException( Reason reason, String message )
	{
		// Builds the message as the reason name, a colon, then the text: CannotParseAc with "bad"
		// gives "CannotParseAc:bad". A null reason throws NullPointerException.
		super( reason.name() + ":" + message );
		this.reason = reason;
	}

	public LogicalException( Reason reason, Throwable cause )
	{
		// The message here is only the reason name, and the details stay in the cause.
		super( reason.name(), cause );
		this.reason = reason;
	}

	public Reason reason()
	{
		return reason;
	}
}
