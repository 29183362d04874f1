/*
 * A mobile network's name and code, both empty at first and passed through unchanged by the
 * getters and setters.
 */
package biz.teldelor.api.objects;

public class Network
{
	String name;
	String code;
	
	public Network()
	{
		this.name = "";
		this.code = "";
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getCode()
	{
		return code;
	}
	
	public void setCode(String code)
	{
		this.code = code;
	}
}
