/*
 * Base for models that expose int and coordinate properties by numeric id, with a watcher list
 * that is told the id of each changed property. Every getter and setter here throws FAException
 * naming the id, so only ids that a subclass handles in an override succeed.
 */
package DraraVo.Engine;

import java.util.Enumeration;
import java.util.Vector;

public class FAPropertyModel
	{
		//Things that watch property changes.
		protected Vector       iWatchers = new Vector(3,3);
		
		//Add someone interested in changes to a vector.
		public void Subscribe( MFAPropModelWatcher aWatcher )
		{
			// The contains check keeps a watcher from being added twice, so each watcher hears a
			// change once; UnSubscribe removes that single entry.
			if( !iWatchers.contains( aWatcher ))
				iWatchers.addElement( aWatcher );
		}
		
		public void UnSubscribe( MFAPropModelWatcher aWatcher )
		{
			iWatchers.removeElement( aWatcher );
		}

		// Tell PropertyWatchers about a change.
		protected void NotifyWatchers( int aPropId )
		{
			Enumeration it = iWatchers.elements();
			while( it.hasMoreElements() )
			{
				MFAPropModelWatcher watcher = (MFAPropModelWatcher)it.nextElement();
				watcher.NotifyPropChange( aPropId );
			}		
		}

		//Get/set properties.
		public int GetIntProp( int aPropId ) throws FAException
		{
			throw new FAException( "Bad get int property Id: "+Integer.toString( aPropId ));
		}
		
		public TFACoord GetCoordProp( int aPropId ) throws FAException
		{
			throw new FAException( "Bad get Coord property Id: "+Integer.toString( aPropId ));
		}

		public void SetIntProp( int aPropId, int aValue ) throws FAException
		{
			throw new FAException( "Bad set int property Id: "+Integer.toString( aPropId ));
		}

		public void SetCoordProp( int aPropId, TFACoord aValue ) throws FAException
		{
			throw new FAException( "Bad set Coord property Id: "+Integer.toString( aPropId ));
		}

	}
