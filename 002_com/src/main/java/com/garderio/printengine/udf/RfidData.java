/*
 * Holds the settings for writing an RFID tag as a serializable bean: transmit and receive power,
 * EPC and user-memory data with their input formats, security types keyed by string, and access
 * and kill passwords. Every setter locks on a private lock object and stores the value only when
 * it differs from the current one. It then announces the change by property name through
 * PropertyChangeSupport. Events carry no old or new value, so listeners must read the new state
 * back through the getters. The lock and the listener support are transient and are rebuilt after
 * deserialization.
 */
package com.garderio.printengine.udf;

import com.garderio.printengine.udf.enumerations.RfidInputDataType;
import com.garderio.printengine.udf.enumerations.RfidSecurityType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class RfidData implements Serializable
{
	/**
	 * Monitor that guards each setter's compare-and-assign, so two writers cannot both see a
	 * change and fire twice.
	 */
	private transient Object m_lockObj = new Object();
	private transient PropertyChangeSupport propertyChangeSupport;

	private int m_txPower;
	private int m_rxPower;
	private RfidInputDataType m_rfidEpcInputDataType;
	private RfidInputDataType m_rfidUserInputDataType;
	private Map<String, RfidSecurityType> m_rfidSecurityType;
	private long m_rfidAccessPassword;
	private long m_rfidKillPassword;
	private String m_rfidEpcData;
	private String m_rfidUserData;

	/**
	 * Both input formats start as Ascii, passwords as zero and data as null; transmit and receive
	 * power keep the int default of zero.
	 */
	public RfidData()
	{
		m_rfidEpcInputDataType = RfidInputDataType.Ascii;
		m_rfidUserInputDataType = RfidInputDataType.Ascii;
		m_rfidSecurityType = new HashMap<>();
		m_rfidAccessPassword = 0;
		m_rfidKillPassword = 0;
		m_rfidEpcData = null;
		m_rfidUserData = null;
		propertyChangeSupport = new PropertyChangeSupport(this);
	}

	/**
	 * Transient fields come back null after deserialization, and a setter would then throw on
	 * synchronized(null), so both are recreated here. Listeners are not serialized, so a restored
	 * copy starts with none.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		m_lockObj = new Object();
		propertyChangeSupport = new PropertyChangeSupport(this);
	}

	/**
	 * Passing null as both old and new value makes PropertyChangeSupport always deliver the event,
	 * because it only skips equal values that are non-null.
	 */
	private void notifyPropertyChanged(String propertyName)
	{
		propertyChangeSupport.firePropertyChange(propertyName, null, null);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	public int getTxPower()
	{
		return m_txPower;
	}

	public void setTxPower(int m_txPower)
	{
		synchronized (m_lockObj)
		{
			if (m_txPower != this.m_txPower)
			{
				this.m_txPower = m_txPower;
				this.notifyPropertyChanged("TxPower");
			}
		}
	}

	public int getRxPower()
	{
		return m_rxPower;
	}

	public void setRxPower(int m_rxPower)
	{
		synchronized (m_lockObj)
		{
			if (m_rxPower != this.m_rxPower)
			{
				this.m_rxPower = m_rxPower;
				this.notifyPropertyChanged("RxPower");
			}
		}
	}

	public RfidInputDataType getEpcInputDataType()
	{
		synchronized (m_lockObj)
		{
			return this.m_rfidEpcInputDataType;
		}
	}

	public void setEpcInputDataType(RfidInputDataType m_rfidEpcInputDataType)
	{
		synchronized (m_lockObj)
		{
			if (m_rfidEpcInputDataType != this.m_rfidEpcInputDataType)
			{
				this.m_rfidEpcInputDataType = m_rfidEpcInputDataType;
				this.notifyPropertyChanged("RfidEpcInputDataType");
			}
		}
	}

	public RfidInputDataType getUserInputDataType()
	{
		synchronized (m_lockObj)
		{
			return this.m_rfidUserInputDataType;
		}
	}

	public void setUserInputDataType(RfidInputDataType m_rfidUserInputDataType)
	{
		synchronized (m_lockObj)
		{
			if (m_rfidUserInputDataType != this.m_rfidUserInputDataType)
			{
				this.m_rfidUserInputDataType = m_rfidUserInputDataType;
				this.notifyPropertyChanged("RfidUserInputDataType");
			}
		}
	}

	/**
	 * Returns the held map itself, so entries changed through it fire no event.
	 */
	public Map<String, RfidSecurityType> getSecurityTypes()
	{
		synchronized (m_lockObj)
		{
			return this.m_rfidSecurityType;
		}
	}

	/**
	 * Uses content equality, so passing a different map with the same entries keeps the old
	 * reference and notifies nobody. A null argument is accepted and replaces a non-null map.
	 */
	public void setSecurityTypes(Map<String, RfidSecurityType> m_rfidSecurityType)
	{
		synchronized (m_lockObj)
		{
			if (!Objects.equals(m_rfidSecurityType, this.m_rfidSecurityType))
			{
				this.m_rfidSecurityType = m_rfidSecurityType;
				this.notifyPropertyChanged("RfidSecurityType");
			}
		}
	}

	public long getAccessPassword()
	{
		synchronized (m_lockObj)
		{
			return this.m_rfidAccessPassword;
		}
	}

	public void setAccessPassword(long m_rfidAccessPassword)
	{
		synchronized (m_lockObj)
		{
			if (m_rfidAccessPassword != this.m_rfidAccessPassword)
			{
				this.m_rfidAccessPassword = m_rfidAccessPassword;
				this.notifyPropertyChanged("RfidAccessPassword");
			}
		}
	}

	public long getKillPassword()
	{
		synchronized (m_lockObj)
		{
			return this.m_rfidKillPassword;
		}
	}

	public void setKillPassword(long m_rfidKillPassword)
	{
		synchronized (m_lockObj)
		{
			if (m_rfidKillPassword != this.m_rfidKillPassword)
			{
				this.m_rfidKillPassword = m_rfidKillPassword;
				this.notifyPropertyChanged("RfidKillPassword");
			}
		}
	}

	public String getEpcData()
	{
		synchronized (m_lockObj)
		{
			return this.m_rfidEpcData;
		}
	}

	/**
	 * Objects.equals makes this null-aware: going from null to "A" fires once, and setting null
	 * again when already null fires nothing.
	 */
	public void setEpcData(String m_rfidEpcData)
	{
		synchronized (m_lockObj)
		{
			if (!Objects.equals(m_rfidEpcData, this.m_rfidEpcData))
			{
				this.m_rfidEpcData = m_rfidEpcData;
				this.notifyPropertyChanged("RfidEpcData");
			}
		}
	}

	public String getUserData()
	{
		synchronized (m_lockObj)
		{
			return this.m_rfidUserData;
		}
	}

	public void setUserData(String m_rfidUserData)
	{
		synchronized (m_lockObj)
		{
			if (!Objects.equals(m_rfidUserData, this.m_rfidUserData))
			{
				this.m_rfidUserData = m_rfidUserData;
				this.notifyPropertyChanged("RfidUserData");
			}
		}
	}
}
