/*
 * A SAX handler that turns a plist of nested arrays into a list of CelebData. The first array seen
 * marks the outer list. Each array inside it starts a new CelebData, and closing that array
 * appends the entry. string and real elements collect their text and are assigned in order to
 * file, fileFront, fileAlpha, x, y and w.
 */
package com.selverel.hair;

import android.app.Activity;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CelebHandler extends DefaultHandler{
    private static final String TAG = "CelebHandler";
    private List <CelebData>celebs;
    private CelebData cd;
    /**
     * One buffer reused for every value; it is emptied when each string or real element starts.
     */
    private StringBuffer str = null;
    private boolean buffering = false;
    private boolean arrayStartedInner=false;
    private boolean arrayStartedOuter=false;
    private Activity act;
    
    public CelebHandler(Activity act){
        super();
        this.act = act;
    }
    public void startDocument()
    throws SAXException{
        celebs=new LinkedList<CelebData>();
        str = new StringBuffer();
    }
    public void endDocument()
    throws SAXException{
    }
    public void startElement(String namespaceURI,String localName,String qName,Attributes atts)
    throws SAXException{
        if(localName.equals("array") && arrayStartedOuter){
            arrayStartedInner=true;
            cd=new CelebData(act);
            Log.d(TAG,"modelhandler new array");
        }
        else if(localName.equals("array")) {
            arrayStartedOuter=true;
            Log.d(TAG,"modelhandler new outer array");
        }
        else if (localName.equals("string") || localName.equals("real")){
            buffering= true;
            // characters may arrive in several calls for one element, so the buffer is cleared
            // here and appended to until the element closes.
            str.delete(0, str.length());
        }
    }
    public void characters(char ch[],int start,int length){
        if(buffering){
            str.append(ch,start,length);
        }
    }
    public void endElement(String namespaceURI,String localName,String qName)
    throws SAXException{
        if(buffering) {
            buffering = false;
            String content=str.toString();
            // Filled by position: "a.png", "b.png", "c.png", "0.5", "0.3", "1.2" become file,
            // fileFront, fileAlpha, x=0.5, y=0.3 and w=1.2. A seventh value is ignored. A real
            // that parses to -1 still counts as unset, so the next value goes to the same field.
            if(cd.file==null) {cd.file=content;}
            else if(cd.fileFront==null) {cd.fileFront=content;}
            else if(cd.fileAlpha==null) {cd.fileAlpha=content;}
            else if(cd.x==-1) cd.x=Float.parseFloat(content);
            else if(cd.y==-1) cd.y=Float.parseFloat(content);
            else if(cd.w==-1) cd.w=Float.parseFloat(content);
        }
        else if (localName.equals("array") && arrayStartedInner){
            arrayStartedInner=false;
            celebs.add(cd);
        }
    }
    /**
     * Returns the handler's own list, not a copy.
     */
    public List <CelebData>getModels(){return celebs;}
}
