/*
 * Contract for objects that write their state to, and read it back from, binary streams.
 */
package com.briveno.android.helper;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface FileSerializable {

	 void serialize(DataOutput out) throws IOException;
	 
	 void deserialize(DataInput in) throws IOException;
}
