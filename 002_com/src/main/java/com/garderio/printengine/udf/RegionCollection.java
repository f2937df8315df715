/*
 * Keeps a Vector of Region objects tied to one owning Design, and setOwnerDesign passes the owner
 * to every region already in the list. clone builds a new collection from each region's
 * clone(cloneDerived) and leaves the copy's owner unset. Each synchronized method here holds the
 * Vector monitor and then m_lockObj, while getOwnerDesign takes only m_lockObj.
 */
package com.garderio.printengine.udf;

import java.util.Vector;

public class RegionCollection extends Vector<Region> implements Cloneable
{
	private final Object m_lockObj = new Object();
	private Design ownerDesign;

	public Design getOwnerDesign()
	{
		synchronized (m_lockObj)
		{
			return this.ownerDesign;
		}
	}

	public synchronized void setOwnerDesign(Design value)
	{
		synchronized (m_lockObj)
		{
			this.ownerDesign = value;

			for (Region region : this)
			{
				region.setOwnerDesign(value);
			}
		}
	}

	@Override
	public RegionCollection clone()
	{
		return clone(false);
	}

	public synchronized RegionCollection clone(boolean cloneDerived)
	{
		synchronized (m_lockObj)
		{
			RegionCollection rc = new RegionCollection();

			for (Region reg : this)
			{
				rc.add(reg.clone(cloneDerived));
			}

			return rc;
		}
	}

	@Override
	public synchronized void insertElementAt(Region obj, int index)
	{
		synchronized (m_lockObj)
		{
			super.insertElementAt(obj, index);
		}
	}

	@Override
	public synchronized void setElementAt(Region obj, int index)
	{
		synchronized (m_lockObj)
		{
			super.setElementAt(obj, index);
		}
	}

	@Override
	public synchronized void removeElementAt(int index)
	{
		synchronized (m_lockObj)
		{
			super.removeElementAt(index);
		}
	}

	@Override
	public synchronized void clear()
	{
		synchronized (m_lockObj)
		{
			super.clear();
		}
	}
}
