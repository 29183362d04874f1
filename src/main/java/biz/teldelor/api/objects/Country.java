/*
 * Stores a country's name and code with an array of its networks, and finds a network's code by
 * the network's name.
 */
package biz.teldelor.api.objects;

public class Country
{
	String name;
	String code;
	Network[] networks;
	
	public Country()
	{
		this.name = "";
		this.code = "";
		this.networks = new Network[0];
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
	
	public Network[] getNetworks()
	{
		return networks;
	}
	
	/**
	 * Copies the array into a new one a slot longer on each call, keeping insertion order.
	 */
	public void addNetwork(Network network)
	{
		Network[] tmpnetworks = networks;
		networks = new Network[tmpnetworks.length +1];
		
		for(int i = 0; i < tmpnetworks.length; i++)
		{
			networks[i] = tmpnetworks[i];
		}
		
		networks[tmpnetworks.length] = network;
	}
	
	/**
	 * Returns the first matching network's code, or an empty string if none matches.
	 */
	public String getCode(String networkname)
	{
		String ret = "";
		for(int i = 0; i < networks.length; i++)
		{
		   if(networks[i].getName().equals(networkname))
			{
			   ret = networks[i].getCode();
				break;
			}
		}
		
		return ret;
	}
}
