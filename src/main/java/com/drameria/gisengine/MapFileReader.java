/*
 * Parses a map file header into public fields. It checks a six-byte signature at offset 16 of the
 * inherited stream, then reads from dis a name string at 32 and, from 48 on, the level, bounding
 * box, object counts, index and data locations, flags, block count and field definitions. Reads
 * must keep this fixed order, since each DataReader call advances the stream. A bad signature or a
 * negative field count raises IOException.
 */
package com.drameria.gisengine;

import com.drameria.gis.geometry.GeoLatLngBounds;
import com.drameria.gis.vector.DataField;
import com.drameria.util.DataReader;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

final public class MapFileReader extends DataFileBase{
         private static byte[] MAGIC_HEADER={
            /*0*/   0,4,
            /*2*/   74,65,86,65  //JAVA magic word: 4A 41 56 41
          };
      public int pointCount=0;
      public int lineCount=0;
      public int polygonCount=0;
      public int textCount=0;
      public int imageCount=0;
      public int labelCount=0;
      public int indexOffset=0;
      public int dataOffset=0;
      public int indexSize=0;
      public int dataSize=0;
      public int flags=0;
      public int blockCount=0;
      public int level=0;
      public GeoLatLngBounds bounds=new GeoLatLngBounds();
      private int fieldCount=0;
      public String mapName;
  
      public DataField[] fields;
     public MapFileReader(DataInputStream dis,long offset, long dataSize)throws IOException{
          super(dis,0,0);
          int  i, xMin, yMin, xMax, yMax;
          boolean flag=true;
         byte[] data=new byte[MAGIC_HEADER.length];
         // The signature is read through the inherited dataStream; the first mismatching byte
         // stops the constructor with IOException.
         DataReader.seek(dataStream, 16); //set cursor    
         dataStream.read(data);       
         for(i=0;i<data.length;i++){
            if(data[i]!=MAGIC_HEADER[i]){
                 flag=false; break;
               }
           }
         if(!flag)throw new IOException("Invalid map file format!"); 
         // The strings at offsets 0 and 16 are read and discarded.
         DataReader.seek(dis,0); //seek(0)
         DataReader.readString(dis);
 
         DataReader.seek(dis,16); //seek(16)
         DataReader.readString(dis);  

         DataReader.seek(dis,32); //skip to 0x00000020   
         this.mapName=DataReader.readString(dis);
         DataReader.seek(dis,48); //skip to 0x00000030   
         this.level=DataReader.readInt(dis); // level      //0x30   
                  
         xMin=DataReader.readInt(dis);
         yMin=DataReader.readInt(dis);
         xMax=DataReader.readInt(dis);
         yMax=DataReader.readInt(dis);
         // Coordinates are stored as ints scaled by 10,000,000. Width and height subtract in long
         // so a span beyond the int range stays correct: xMin -2,000,000,000 and xMax
         // 2,000,000,000 give 400.0.
         bounds.x=xMin/10000000.0;
         bounds.y=yMin/10000000.0;
         bounds.width=((long)xMax-xMin)/10000000.0;
         bounds.height=((long)yMax-yMin)/10000000.0;
         
         this.pointCount=DataReader.readInt(dis);
         this.lineCount=DataReader.readInt(dis);
         this.polygonCount=DataReader.readInt(dis); 
         this.textCount=DataReader.readInt(dis); 
         this.imageCount=DataReader.readInt(dis); 
         this.labelCount=DataReader.readInt(dis);
         

         this.indexOffset=DataReader.readInt(dis);
         this.dataOffset=DataReader.readInt(dis);
         this.indexSize=DataReader.readInt(dis);
         this.dataSize=DataReader.readInt(dis);
         this.flags=DataReader.readInt(dis);
         
         this.blockCount=DataReader.readInt(dis);
         fieldCount=DataReader.readInt(dis);
         // Checked before the loop; a count of zero yields an empty fields array.
         if(fieldCount<0)throw new IOException("Invalid map file format!");
         Vector fieldList=new Vector();
         for(i=0;i<fieldCount;i++){
          String name=  DataReader.readString(dis);
          byte type= dis.readByte();
          int length= DataReader.readInt(dis);
          short sequence= DataReader.readShort(dis);
          fieldList.addElement(new DataField(name,type,length,sequence));
         }
         this.fields=new DataField[fieldList.size()];
         fieldList.copyInto(this.fields);
         // (fieldCount+1)*256, so 3 fields give 1024.
         this.blockSize=((fieldCount+1))<<8; //block size for reading the index
     }    
    
}
