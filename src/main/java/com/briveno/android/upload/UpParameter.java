/*
 * Serializes one field of a multipart/form-data body onto a caller-supplied stream, choosing a
 * plain value, a file read from disk, or a raw byte array by the type tag. Each part is a
 * Content-Disposition header line, a blank line, the content, the line end and then the boundary
 * string, so the caller writes whatever precedes the first part.
 */
package com.briveno.android.upload;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class UpParameter {

    public static enum ParType{String,File,Bytes};

    // 数据类型
    public ParType type;

    // 表单变量名称
    public String name;

    // 表单数据
    // type => String : 数据为表单输入变量的值
    // type => File : 数据为表单上传文件的全路径
    // type => Bytes : 数据为二进制文件数据
    public Object data;

    /**
     * Defaults to a String part named "default" with null data, which writeTo would send as the
     * text "null".
     */
    public UpParameter(){
        this.type=ParType.String;
        this.name="default";
    }

    /**
     * The end string is appended after every header and after the content, while boundary is
     * written unchanged with no line end after it.
     */
    public void writeTo(DataOutputStream dos,String boundary,String end) throws IOException{
        switch (this.type){
            case String:{
                dos.writeBytes("Content-Disposition: form-data; name=\""+name+"\""+end);
                dos.writeBytes(end);
                // String.valueOf tolerates any object, so numbers or booleans stored in data are
                // sent as their text in UTF-8.
                dos.write(String.valueOf(this.data).getBytes("utf-8"));
                dos.writeBytes(end);
                dos.writeBytes(boundary);
                break;
            }
            case File:{
                String srcPath=(String)this.data;
                // The filename is the text after the last '/', so "/sdcard/a/b.jpg" gives "b.jpg";
                // with no '/', lastIndexOf returns -1, and -1 + 1 = 0 keeps the whole path.
                dos.writeBytes("Content-Disposition: form-data; name=\""+this.name+"\"; filename=\""+srcPath.substring(srcPath.lastIndexOf("/") + 1)+"\""+end);
                dos.writeBytes(end);
                FileInputStream fis=new FileInputStream(srcPath);
                byte[] buffer = new byte[1024*4];
                int length = -1;
                // Copies the file in 4 KB chunks, so large files are never held in memory at once.
                while((length = fis.read(buffer)) != -1)
                    dos.write(buffer, 0, length);
                fis.close();
                dos.writeBytes(end);
                dos.writeBytes(boundary);
                break;
            }
            case Bytes:{
                dos.writeBytes("Content-Disposition: form-data; name=\""+name+"\""+end);
                dos.writeBytes(end);
                // Data must be a byte[] here, or the cast throws ClassCastException.
                dos.write((byte[])this.data);
                dos.writeBytes(end);
                dos.writeBytes(boundary);
                break;
            }
        }
    }
}
