package com.selverel.hair;

import android.app.Activity;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**This class handles parsing of XML into a list of hair styles which are 
 * associated with a color and a histogram.*/

public class HistHandler extends DefaultHandler
{
	   /**
	    * Parses a plist-style XML: each dict inside an array becomes one colorData.
	    */
	   private List<colorData> colors;
	   /**a temporary holder of all of the strings associated with each tag*/
	   private StringBuffer str = null;
	   /**the color data currently being parsed*/
	   private colorData hs;
	   /**to keep track if we're in the storage mode*/
	   private boolean buffering=false;
	   /**used to keep track if we've gotten past the array*/
	   private boolean arrayStarted=false;
	   /**used to keep track if we've gotten past the dict*/
	   private boolean dictStarted=false;
	   /**the tag used for logging messages*/
	   private static final String TAG="HistHandler";
	   private Activity act;

	public HistHandler(Activity act)
	{
		this.act=act;
		
	}//end constructor
	
	public void startDocument() throws SAXException
	{
		colors= new LinkedList<colorData>();
	    str = new StringBuffer();
	    Log.d(TAG,"histhandler, document created");
	}//end startDocument
	
	public void endDocument() throws SAXException
	{
		Log.d(TAG,"histhandler, document ended");
	}//end endDocument method
	
	public void startElement(String namespaceURI,
							 String localName, String qName,
							 Attributes atts)
	throws SAXException
	{
		Log.d(TAG,"histhandler, startElement"+localName);
		// A dict only counts once an array has started, so a top-level dict is skipped.
		if (localName.equals("dict")&&arrayStarted)
		{
			dictStarted=true;
			hs = new colorData(act);
			Log.d(TAG,"histhandler new dict");
		}
		if (localName.equals("array"))
		{
			arrayStarted=true;
			Log.d(TAG,"histhandler new array");
		}
		else if (localName.equals("string") ||
				 localName.equals("integer") ||
				 localName.equals("data"))
		{
			buffering = true;
			// Cleared at each value element, because characters() may deliver the text in several
			// chunks.
			str.delete(0, str.length());
		}//end else if
	}//end startElement method
	
	public void characters(char[] ch,
						   int start,
						   int length)
	{
		if (buffering)
		{
			str.append(ch, start, length);
		}//end if
	}//end characters

	
	public void endElement(String namespaceURI,
			   				String localName,
			   				String qName)
	throws SAXException
	{
		Log.d(TAG,"histhandler, endElement = "+localName);
		if (buffering)
		{
			buffering = false;
			String content=str.toString();
			// Values are assigned by position, not by key. Each value fills the first unset field
			// in this order: bhistogram, colorhistogram, colortype, ghistogram, meantargetB,
			// meantargetG, meantargetR, rhistogram, thumb, totalpixels. This relies on the value
			// order and on colorData starting with null/-1. Integer fields throw
			// NumberFormatException on non-numeric text.
			if (hs.bhistogram == null) 
			{
				hs.bhistogram=content;
			}//end if
			else if (hs.colorhistogram == null)
			{
				hs.colorhistogram=content;
			}//end else if
			else if (hs.colortype == -1)
			{	
				hs.colortype=Integer.parseInt(content);
			}//end else if
			else  if (hs.ghistogram ==null)
			{
				hs.ghistogram=content;
			}//end else if
			else  if (hs.meantargetB == -1)
			{
				hs.meantargetB=Integer.parseInt(content);
			}//end else if
			else if(hs.meantargetG == -1)
			{
				hs.meantargetG=Integer.parseInt(content);
			}//end else if
			else if(hs.meantargetR == -1)
			{
				hs.meantargetR=Integer.parseInt(content);
			}//end else if
			else if(hs.rhistogram == null)
			{
				hs.rhistogram=content;
			}//end else if
			else if(hs.thumb == null)
			{
				hs.thumb=content;
			}//end else if
			else if(hs.totalpixels == -1)
			{
				hs.totalpixels=Integer.parseInt(content);
			}//end else if
		}//end if
		else if (localName.equals("dict")&&dictStarted)
		{
			// Entries are added when their dict closes.
			dictStarted=false;
			colors.add(hs);
		}//end else if (dict)
	}//end endElement

	   
	    /**
	     * Null before startDocument has run.
	     */
	    public List<colorData> getHairStyles()
	    {
	    	return colors;
	    }//end getHairStyles
	    
	}//end HistHandler class
