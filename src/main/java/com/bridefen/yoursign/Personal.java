/*
 * Serializable holder for four text fields set once in the constructor, with no setters. Each
 * getter returns its field exactly as it was passed, including null.
 */
package com.bridefen.yoursign;

import java.io.Serializable;

public class Personal implements Serializable
{
	private String name;
	private String address;
	private String dayOfBirth;
	private String gender;

	public Personal( final String name, final String address, final String dayOfBirth, final String gender )
	{
		this.name = name;
		this.address = address;
		this.dayOfBirth = dayOfBirth;
		this.gender = gender;
	}

	@Override
	public String toString()
	{
		// Includes every field, so a null field appears as "null".
		return "Personal [, name=" + name + ", address=" + address + ", dayOfBirth=" + dayOfBirth + ", gender=" + gender + "]";
	}

	public String getName()
	{
		return name;
	}

	public String getAddress()
	{
		return address;
	}

	public String getDayOfBirth()
	{
		return dayOfBirth;
	}

	public String getGender()
	{
		return gender;
	}

}
