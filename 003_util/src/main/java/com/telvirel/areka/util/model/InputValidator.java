/*
 * Validates user-entered strings and returns an error message, where an empty string means the
 * value passed. isValid picks one of the assert methods by a VALID_TYPE_* code. It puts a header
 * and the field label in front of any non-empty result. isValidAgentProperty and isValidDbProperty
 * take the validation type and label from the IConnInfo enum constant for a property index and
 * pass them to isValid.
 */
package com.telvirel.areka.util.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputValidator {
    
    public static final int VALID_TYPE_NONE = 1;
    public static final int VALID_TYPE_ID = 2;
    public static final int VALID_TYPE_DNS = 3;
    public static final int VALID_TYPE_NLS = 4;
    public static final int VALID_TYPE_INTEGER = 5;

    public static final int RANGE_PORT_MIN = 1;
    public static final int RANGE_PORT_MAX = 65500;

    private static final String REGEX_ID_UNACCEPTABLE = ":";
    private static final String REGEX_ID = "[a-zA-Z0-9]+.*";
    private static final String REGEX_DNS = "[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+){0,3}";
    private static final String REGEX_NLS = "[a-zA-Z0-9]+[a-zA-Z0-9-]*";
    
    public static final String FIELD_MSG_HEADER = "       <";

    /**
     * Finds each ':' in the value. The first match writes the whole value and ` includes "`, and
     * every match then adds the character and a space. For example, "a:b:c" yields `a:b:c includes
     * ": : ", which is(are) member(s) of UNACCEPTABLE CHARACTERS GROUP { :}`.
     */
    public static String assertValidId(String aValue)
    {
	StringBuffer sb = new StringBuffer();
	int flag = Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
	
	Pattern p = Pattern.compile(REGEX_ID_UNACCEPTABLE, flag);
	Matcher m = p.matcher(aValue);
	
	while (m.find())
	{
	    String value = m.group();
	    
	    if (value.length() > 0) {
		if (sb.length() < 1) { 
		    
		    sb.append(aValue); 
		    sb.append(" includes \"");
		}
		sb.append(value);
		sb.append(' ');
	    }
	}
	
	if (sb.length() > 0) {
	    sb.append("\", which is(are) member(s) of UNACCEPTABLE CHARACTERS GROUP { ");
	    sb.append(REGEX_ID_UNACCEPTABLE);
	    sb.append("}");
	}
	// The length check is independent of the character check, so both messages can be returned
	// together, joined with no separator.
	if (aValue.length() > 128)
	{
	    sb.append("Longer than valid length: ");
	    sb.append(aValue.length());
	}
	
	return sb.toString();
    }

    /**
     * The whole value must match. Up to four dot-separated labels of letters, digits and hyphens.
     * For example, "db-1.example.com" passes and "a.b.c.d.e" and "db 1/example" fail.
     */
    public static String assertValidDns(String aValue)
    {
	StringBuffer sb = new StringBuffer();
	int flag = Pattern.CASE_INSENSITIVE;

	Pattern p = Pattern.compile(REGEX_DNS, flag);
	Matcher m = p.matcher(aValue);
	if (!m.matches()) { sb.append("Malformed of Address: "); sb.append(aValue); }
	
	return sb.toString();
    }

    /**
     * The whole value must start with a letter or digit and then use only letters, digits and
     * hyphens. For example, "ko-KR" passes and "-ko" or "ko_KR" fails; values over 128 characters
     * also get a length message.
     */
    public static String assertValidNLS(String aValue)
    {
	StringBuffer sb = new StringBuffer();
	int flag = Pattern.CASE_INSENSITIVE;

	Pattern p = Pattern.compile(REGEX_NLS, flag);
	Matcher m = p.matcher(aValue);
	if (!m.matches()) { sb.append("Malformed of NLS: "); sb.append(aValue); }
	if (aValue.length() > 128)
	{
	    sb.append("Longer than valid length: ");
	    sb.append(aValue.length());
	}
	
	return sb.toString();
    }

    /**
     * The range is inclusive at both ends. With 1 and 65500, "8080" returns "", "70000" returns
     * "Out of range[ 1 ~ 65500 ]: 70000", and "abc" or " 80" returns "Not a valid number: ...",
     * because Integer.valueOf rejects spaces.
     */
    public static String assertValidInteger(String aValue, int aIntMin, int aIntMax)
    {
	StringBuffer sb = new StringBuffer();
	int num = 0;

	try
	{
	    num = Integer.valueOf(aValue);

	    if ( !(aIntMin <= num && num <= aIntMax) )
	    {
		sb.append("Out of range[ ");
		sb.append(aIntMin);
		sb.append(" ~ ");
		sb.append(aIntMax);
		sb.append(" ]: ");
		sb.append(num);
	    }
	}
	catch (NumberFormatException e)
	{
	    sb.append("Not a valid number: ");
	    sb.append(aValue);
	}
	
	return sb.toString();
    }

    public static String isValidAgentProperty(int aType, String aValue)
    {
	IConnInfo.AgentProperties prop = IConnInfo.AgentProperties.getEnumConstant(aType);
	return isValid( aValue, prop.getValidType(),  prop.getLabel());
    }

    public static String isValidDbProperty(int aType, String aValue)
    {
	IConnInfo.DbProperties prop = IConnInfo.DbProperties.getEnumConstant(aType);
	return isValid( aValue, prop.getValidType(),  prop.getLabel());
    }

    /**
     * aValue must not be null, since length() is called on it. An empty value skips every check
     * and returns "".
     */
    public static String isValid( String aValue, int aType, String aFieldMsg)
    {
	String msg = "";
	
	if (aValue.length() > 0)
	{
	    switch(aType)
	    {
	        case VALID_TYPE_ID :

	            msg = assertValidId(aValue);
	            break;

	        case VALID_TYPE_DNS :

	            msg = assertValidDns(aValue);
	            break;

	        case VALID_TYPE_INTEGER :

	            // Every VALID_TYPE_INTEGER field is checked against the port range 1 to 65500.
	            msg = assertValidInteger(aValue, 
	                    RANGE_PORT_MIN, RANGE_PORT_MAX);
	            break;

	        case VALID_TYPE_NLS :

	            msg = assertValidNLS(aValue);
	            break;

	        case VALID_TYPE_NONE :

	            msg = "";
	            break;

	        default :

	            msg = "Unknown validation type";
	    }
	}
	
	if (msg.length() > 0)
	{
	    // With label "Port", a range error becomes "       <Port> Out of range[ 1 ~ 65500 ]:
	    // 70000".
	    msg = new StringBuilder(FIELD_MSG_HEADER).append(aFieldMsg).append("> ").append(msg).toString();
	}
	
	return msg;
    }

}
