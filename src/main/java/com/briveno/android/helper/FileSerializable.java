package com.briveno.android.helper;

import java.io.IOException;

public interface FileSerializable {

	 /**
	  * Implementations must write fields in the same order that deserialize reads them back, since
	  * the stream carries no field names.
	  */
	 void serialize(Output out) throws IOException;
	 
	 void deserialize(Input in) throws IOException;
}
