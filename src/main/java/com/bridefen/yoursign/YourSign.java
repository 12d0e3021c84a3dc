package com.bridefen.yoursign;

import android.nfc.Tag;

import java.io.Serializable;

import unnamed.CardSigningSession;
import unnamed.DefaultCardSigningSession;
import unnamed.ServiceApplication;

/**
 * Facade over a card signing session; every call logs begin and end under "YourSignLib" and
 * delegates to the session.
 */
public class YourSign implements Serializable
{
	private CardSigningSession cardSession;

	public YourSign()
	{
		this.cardSession = new CardSigningSession();
		android.util.Log.i( "YourSignLib", "new YourSign()" );
	}

	/**
	 * Only "debug" and "test" are accepted; any other mode throws IllegalArgumentException, and a
	 * null mode throws NullPointerException in the switch.
	 */
	public YourSign( String mode )
	{
		switch( mode )
		{
			case "debug":
				this.cardSession = new ServiceApplication();
				break;
			case "test":
				this.cardSession = new DefaultCardSigningSession();
				break;
			default:
				throw new IllegalArgumentException( "Illegal Mode parameter" );
		}
		android.util.Log.i( "YourSignLib", String.format( "new YourSign(%s)", mode ) );
	}

	public String getVersion()
	{
		return "1.24.8.20";
	};

	/**
	 * Returns the public key (PK) from the card session.
	 *
	 * @return Public Key (PK)
	 * @throws LogicalException
	 */
	public String getPk() throws LogicalException
	{
		android.util.Log.i( "YourSignLib", "getPk() begin" );
		try
		{
			// try/finally keeps the end log even when the session throws.
			return this.cardSession.buildKeyRequest();
		}
		finally
		{
			android.util.Log.i( "YourSignLib", "getPk() end" );
		}
	}

	/**
	 * Passes the activation code (AC) to the card session.
	 *
	 * @param activationCode Activation Code
	 * @throws LogicalException
	 */
	public void setAc( String activationCode ) throws LogicalException
	{
		android.util.Log.i( "YourSignLib", "setAc() begin" );
		// There is no try/finally here, so if parsing throws, the end line is never logged.
		this.cardSession.parseActivationCode( activationCode );
		android.util.Log.i( "YourSignLib", "setAc() end" );
	}

	/**
	 * Get agreement text to be confirmed by the user before signing.
	 *
	 * @return agreement message text
	 */
	public String getAgreement()
	{
		android.util.Log.i( "YourSignLib", "getAgreement() begin" );
		try
		{
			return this.cardSession.buildMessage();
		}
		finally
		{
			android.util.Log.i( "YourSignLib", "getAgreement() end" );
		}
	}

	/**
	 * Validates the personal number password on the given NFC tag. The
	 * callback receives a {@link PasswordVerificationCode}.
	 */
	public void validatePasswordOfPersonalNo( Tag tag, String password, Callable<Integer> callback )
	{
		android.util.Log.i( "YourSignLib", "validatePasswordOfPersonalNo() begin" );
		// The end log marks only that this call returned, not that the callback has run.
		this.cardSession.verifyCardPin( tag, password, callback );
		android.util.Log.i( "YourSignLib", "validatePasswordOfPersonalNo() end" );
	}

	/**
	 * Fetch Personal No from card.
	 */
	public void fetchPersonalNo( Callable<String> callback )
	{
		android.util.Log.i( "YourSignLib", "fetchPersonalNo() begin" );
		this.cardSession.fetchPersonalNo( callback );
		android.util.Log.i( "YourSignLib", "fetchPersonalNo() end" );
	}

	/**
	 * Validates the signature password on the given NFC tag. The callback
	 * receives a {@link PasswordVerificationCode}.
	 */
	public void validatePasswordOfSignature( Tag tag, String password, Callable<Integer> callback )
	{
		android.util.Log.i( "YourSignLib", "validatePasswordOfSignature() begin" );
		this.cardSession.verifySignPin( tag, password, callback );
		android.util.Log.i( "YourSignLib", "validatePasswordOfSignature() end" );
	}

	/**
	 * Signs with the card.
	 */
	public void sign( Callable<Void> callback )
	{
		android.util.Log.i( "YourSignLib", "sign() begin" );
		this.cardSession.sign( callback );
		android.util.Log.i( "YourSignLib", "sign() end" );
	}

	/**
	 * Prepares and signs with the card.
	 */
	@Deprecated
	public void auth( Callable<Void> callback )
	{
		android.util.Log.i( "YourSignLib", "auth() begin" );
		// Unlike sign(), this delegates to prepareAndSign.
		this.cardSession.prepareAndSign( callback );
		android.util.Log.i( "YourSignLib", "auth() end" );
	}

	/**
	 * Get personal information read from the card.
	 */
	public Personal getPersonalInfo()
	{
		android.util.Log.i( "YourSignLib", "getPersonalInfo() begin" );
		try
		{
			return this.cardSession.getPersonal();
		}
		finally
		{
			android.util.Log.i( "YourSignLib", "getPersonalInfo() end" );
		}
	}

	/**
	 * Get Personal No from card.
	 */
	public String getPersonalNo()
	{
		android.util.Log.i( "YourSignLib", "getPersonalNo() begin" );
		try
		{
			return this.cardSession.getPersonalNo();
		}
		finally
		{
			android.util.Log.i( "YourSignLib", "getPersonalNo() end" );
		}
	}

	/**
	 * Get the signed data as Base64.
	 */
	public String getSignature()
	{
		android.util.Log.i( "YourSignLib", "getSignature() begin" );
		try
		{
			return this.cardSession.getSealedDataBase64();
		}
		finally
		{
			android.util.Log.i( "YourSignLib", "getSignature() end" );
		}
	}

	/**
	 * Constants for common callback use
	 *
	 */
	public static interface PasswordVerificationCode
	{
		/**
		 * Codes passed to the Callable<Integer> of both password checks. 1 is success and 0 is
		 * locked; -100 and -200 mark already locked and broken.
		 */
		int SUCCESS = 1, LOCKED = 0, ALREADY_LOCKED = -100, BROKEN = -200;
		/* can retry */
		int CAN_RETRY_1 = -1, CAN_RETRY_2 = -2, CAN_RETRY_3 = -3, CAN_RETRY_4 = -4, CAN_RETRY_5 = -5, CAN_RETRY_6 = -6, CAN_RETRY_7 = -7, CAN_RETRY_8 = -8, CAN_RETRY_9 = -9;
	}

}
