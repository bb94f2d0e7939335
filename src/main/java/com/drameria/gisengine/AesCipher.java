/*
 * Runs a Rijndael-style block transform over int arrays holding byte values, with 16-, 24- or
 * 32-byte keys and blocks. The constructor first expands the key into expandedKey, then copies it
 * into roundKeys in reverse block order, passing every block except the first and last through
 * mixColumns. processBlocks splits the input into blocks and hands each one to cipherBlock.
 * cipherBlock XORs in the first round key, runs the table rounds through addRoundKey and
 * selectWord, ends with a final-round table pass and unpacks the words back into bytes. Words live
 * in longs and are brought back into 0..2^32-1 by toUnsigned32 after each step.
 */
package com.drameria.gisengine;

/*************************************************************************
 * this class implements the aes (rijndael) cipher with 16, 24 or 32 byte blocks and keys.
 * Note: In Java, all data types are signed, we use a long type to mimic unsigned intger in C
 *************************************************************************/
public final class AesCipher {
    /**
     * Key used by the no-argument constructor; its 24 entries pass the key-length check.
     */
    private static int[]  defaultKey={0,0,0,0,0,0,0,0,0,0,0,
                                      0,0,0,0,0,0,0,0,0,0,0,0,0};
    /**
     * Round constants XORed into the first word of each key-expansion pass, taken in order through
     * rConstant. The 29 entries match the longest expansion: a 16-byte key with 32-byte blocks
     * gives 14 rounds and 120 words, so the four-word loop runs for kk = 0, 4, ..., 112 while kk <
     * 116, which is 29 passes.
     */
    private static final int[] roundConstants={0x01,0x02,0x04,0x08,0x10,0x20,0x40,0x80,0x1b,0x36,0x6c,0xd8,0xab,0x4d,0x9a,
                                               0x2f,0x5e,0xbc,0x63,0xc6,0x97,0x35,0x6a,0xd4,0xb3,0x7d,0xfa,0xef,0xc5};
    
    /**
     * Private copy of the key values, so later changes to the caller's array do not reach this
     * object.
     */
    private int[]  keyBytes;
    /** total number of bytes */
    private int  blockSize=0; //blocksize in bytes : 16, 24 or 32
    /** size of the key schedule arrays in words */
    private int  expandedKeyLength=0; // 4*blocksize
    /**number columns of 32 bits constituting the Nb words of the State
    Nb = Number of columns (32-bit words) comprising the State: blocksize/4, so Nb = 4, 6 or 8  */
    private int  columnCount=0;
 
    private int keyLength=0;
      /**
      The number of 32 bit words in the key (Nk = 4, 6, or 8)**/
    private int keyRounds=0;
    /**
    Nr = Number of rounds, which is a function of  Nk and Nb. Nr = 10, 12, or 14 */
    private int roundCount=0;
    /**
     * Expanded key words in generation order; its 4*blockSize length also holds the words the
     * expansion loop writes past Nb*(Nr+1), e.g. a 32-byte key with 16-byte blocks fills all 64
     * words though only 60 are needed.
     */
    private long[] expandedKey;
     /**
      * Round keys in the order cipherBlock consumes them: block i of Nb words starts at i*Nb,
      * filled by the constructor from expandedKey back to front.
      */
     private long[] roundKeys;

 

   /** 
   * Default Constructor for aes implementation 
   * using 192 bits block size and the 192 bits default key
   */
    public AesCipher(){
          this(defaultKey,24);
    }
/**
 *@param keyData byte array for the aes key, a 1-d integer array, the length must be 16 , 24 or 32 (128, 192 or 256 bits )
 *@param blockSize 16, 24 or 32 bytes
 * */    
public AesCipher(final int[] keyData, int blockSize){
   int keySize=keyData.length;
     if( (keySize!=16) && (keySize!=24) && (keySize!=32))
         throw new  IllegalArgumentException("Key size should be 16,24 or 32!");  
     if( (blockSize!=16) && (blockSize!=24) && (blockSize!=32))
         throw new  IllegalArgumentException("Block size should be 16,24 or 32!");             
     this.blockSize=blockSize;
     this.keyBytes=new int[keySize];
     System.arraycopy(keyData,0,keyBytes,0,keySize);
     keyLength=keySize;

     this.expandedKeyLength=4*this.blockSize;    
     expandedKey=new long[expandedKeyLength];
     roundKeys=new long[expandedKeyLength];
     columnCount=blockSize/4;
     switch(keySize){
      case 16: keyRounds=4;break;   
      case 24: keyRounds=6;break;   
      case 32: keyRounds=8;break;      
    }
    // Nr = 6 + max(Nk, Nb): a 16-byte key (Nk 4) with 24-byte blocks (Nb 6) gives 12 rounds. The
    // result is always 10, 12 or 14, which the fall-through switch in cipherBlock depends on.
    roundCount=6+((keyRounds>columnCount)?keyRounds: columnCount);
   
    // Four-value scratch buffer; each arraycopy pulls the next four key values into it for
    // packWord.
    int[] key=new int[4];

    int kk,rConstant=0;
   // Every key size has at least 16 bytes, so the first four words are packed here; the 24- and
   // 32-byte cases pack words 4-5 or 4-7 themselves before their loops.
   System.arraycopy(keyData, 0, key, 0, 4);
    this.expandedKey[0]=packWord(key);    
    System.arraycopy(keyData, 4, key, 0, 4 );
    this.expandedKey[1]=packWord(key);    
    System.arraycopy(keyData, 8, key, 0, 4 );
    this.expandedKey[2]=packWord(key);    
    System.arraycopy(keyData, 12, key, 0, 4 );
    this.expandedKey[3]=packWord(key);
    
   // Words the cipher needs, Nb*(Nr+1); for a 16-byte key and 16-byte blocks that is 4*11 = 44.
   int totalWords=columnCount*(roundCount+1);
   kk=0;  
   // Each pass writes the Nk words after kk, so looping while kk < totalWords-Nk fills at least
   // through index totalWords-1; with 44 words and Nk 4 the passes run kk = 0..36, the last
   // writing index 43.
   int tailLen=totalWords-keyRounds;

  switch (keyRounds){
  case 4: //128 bits
          do{
             // The first word of a pass combines the word Nk back with mixWord of the previous
             // word at shift 3 and the next round constant; each following word XORs the word Nk
             // back with the word just made.
             this.expandedKey[kk+4]=this.expandedKey[kk]^mixWord(this.expandedKey[kk+3],3)^roundConstants[rConstant++];
             this.expandedKey[kk+5]=this.expandedKey[kk+1]^this.expandedKey[kk+4];   
             this.expandedKey[kk+6]=this.expandedKey[kk+2]^this.expandedKey[kk+5];   
             this.expandedKey[kk+7]=this.expandedKey[kk+3]^this.expandedKey[kk+6];   
              kk+=4;
            
          }while(kk<tailLen);
          break; 
  case 6: //192bits
           System.arraycopy(keyData, 16, key, 0, 4 );
           this.expandedKey[4]=packWord(key);
           System.arraycopy(keyData, 20, key, 0, 4);
           this.expandedKey[5]=packWord(key);
          do{
             this.expandedKey[kk+6]=this.expandedKey[kk]^mixWord(this.expandedKey[kk+5],3)^roundConstants[rConstant++];
             this.expandedKey[kk+7]=this.expandedKey[kk+1]^this.expandedKey[kk+6];  
             this.expandedKey[kk+8]=this.expandedKey[kk+2]^this.expandedKey[kk+7]; 
             this.expandedKey[kk+9]=this.expandedKey[kk+3]^this.expandedKey[kk+8]; 
             this.expandedKey[kk+10]=this.expandedKey[kk+4]^this.expandedKey[kk+9]; 
             this.expandedKey[kk+11]=this.expandedKey[kk+5]^this.expandedKey[kk+10]; 
             kk+=6;           
        }while(kk<tailLen);
         break; 
         case 8: //keybits=256
           System.arraycopy(keyData, 16, key, 0, 4 );
           this.expandedKey[4]=packWord(key);
           System.arraycopy(keyData, 20, key,0, 4 );
           this.expandedKey[5]=packWord(key);
           System.arraycopy(keyData, 24, key, 0, 4  );
           this.expandedKey[6]=packWord(key);
           System.arraycopy(keyData, 28, key, 0, 4  );
           this.expandedKey[7]=packWord(key);
           do{
             this.expandedKey[kk+8]= this.expandedKey[kk]^mixWord(this.expandedKey[kk+7],3)^roundConstants[rConstant++];
             this.expandedKey[kk+9]=this.expandedKey[kk+1]^this.expandedKey[kk+8];
             this.expandedKey[kk+10]=this.expandedKey[kk+2]^this.expandedKey[kk+9];
             this.expandedKey[kk+11]=this.expandedKey[kk+3]^this.expandedKey[kk+10];
             // For 32-byte keys the fifth word of a pass also goes through mixWord, with shift 0
             // and no round constant.
             this.expandedKey[kk+12]=this.expandedKey[kk+4]^mixWord(this.expandedKey[kk+11],0);   
             this.expandedKey[kk+13]=this.expandedKey[kk+5]^this.expandedKey[kk+12];  
             this.expandedKey[kk+14]=this.expandedKey[kk+6]^this.expandedKey[kk+13]; 
             this.expandedKey[kk+15]=this.expandedKey[kk+7]^this.expandedKey[kk+14]; 
             kk+=8;            
        }while(kk<tailLen);
          break;
         }

        // Brings any negative results of the table XORs into 0..2^32-1 before words are copied
        // out.
        toUnsigned32(expandedKey); 
        
        int expandedTotalWords=0; 
        switch (blockSize){ //words per block
             case 16: expandedTotalWords=4; break;
             case 24: expandedTotalWords=6;break;
             case 32: expandedTotalWords=8;   
         }    
       // extra = Nb*Nr is the offset of the last block in roundKeys; the first expanded block is
       // stored there unchanged, which makes roundKeys run in reverse block order.
       int extra=columnCount*roundCount;
       long[] newWords=new long[expandedTotalWords];
       long[] words=new long[expandedTotalWords];
       System.arraycopy(expandedKey,0,words,0,expandedTotalWords);  
       this.copyState(newWords,words);
       toUnsigned32(newWords);
       System.arraycopy(newWords, 0,roundKeys,extra,expandedTotalWords);

        // The next slot is one block lower, extra - Nb. With Nb 4 and Nr 10, expanded blocks 1..9
        // go into offsets 36, 32, ..., 4, and lastRound is 0 after the loop.
        int lastRound=extra+expandedTotalWords-columnCount*2;
        kk=expandedTotalWords;
        for(int i=1;i<roundCount;i++){    
           System.arraycopy(expandedKey, kk,words,0, expandedTotalWords);

           // Inner blocks pass through mixColumns; only the first and last blocks are copied as
           // they are.
           this.mixColumns(newWords,words);
           toUnsigned32(newWords);
           System.arraycopy(newWords,0,roundKeys,lastRound, expandedTotalWords);   
           kk+=expandedTotalWords;   
          lastRound=lastRound+expandedTotalWords-columnCount*2;
        }
 
      // After the loop kk = Nb*Nr points at the final expanded block, which goes unchanged to
      // offset 0.
      System.arraycopy(expandedKey,kk, words,0, expandedTotalWords);
      this.copyState(newWords,words);
      toUnsigned32(newWords);
       System.arraycopy(newWords,0,roundKeys,lastRound, expandedTotalWords);      
  
return;
}

/**
 * Returns byte number position (0 is lowest) of the word as 0..255: the cast to byte keeps the low
 * eight bits as a signed value and adding 256 undoes the sign, so 0xF0 gives -16 and then 240.
 */
private static int byteAt(long word,long position){
   int b= (int)(byte)(word>>(int)(8*position));
   if(b<0) b+=256;
   return b;	
  }

/**
 * XORs one entry from each of the four AesDecryptTables rows, indexed by the word's bytes with
 * positions shifted by j: row k uses byte (k-j)&3, so j = 3 reads bytes 1, 2, 3, 0 and j = 0 reads
 * them in order.
 */
private static long mixWord(long w, int j){
  int b0,b1,b2,b3;     
  long w1;   
  
     b0=byteAt(w,(long)((0-j)&3));
     b1=byteAt(w,(long)((1-j)&3));
     b2=byteAt(w,(long)((2-j)&3));
     b3=byteAt(w,(long)((3-j)&3));
       w1=AesDecryptTables.table[0][b0] ^ // select a row in the tables
         AesDecryptTables.table[1][b1] ^
         AesDecryptTables.table[2][b2] ^
         AesDecryptTables.table[3][b3];
  return w1;
}

/**
 * Returns the state word at (col - s) mod Nb, where the shift s is 0, 1, 2, 3 for rows 0..3, or 0,
 * 1, 3, 4 when Nb is 8; e.g. row 2, column 0 gives index 2 for Nb 4 and 5 for Nb 8. Any row above
 * 2 takes the row-3 branch.
 */
private long selectWord(long[] stateWords,int row, int col){    
  int index=0;
  if(row==0){
      switch(col){
          case 0: index=0; break;
          case 1: index=1; break;
          case 2: index=2; break;
          case 3: index=3; break;            
          case 4: index=4; break;  
          case 5: index=5; break;  
          case 6: index=6; break; 
          default: index=7;
      }
  }else if(row==1){
      if(col==0) {
          if(columnCount==4)index=3;
          else if(columnCount==8)index=7;
          else index=5;
       }else if(col==1) index=0;
      else if(col==2) index=1;
      else if(col==3) index=2;     
      else if(col==4) index=3; 
      else if(col==5) index=4; 
      else if(col==6) index=5; 
      else  index=6;
   }else if(row==2){
          if(col==0){
           if(columnCount==4)index=2;     
           else if(columnCount==8)index=5;          
           else index=4; 
           }else if(col==1) {
               if(columnCount==4)index=3;     
               else if(columnCount==8)index=6;          
               else index=5; 
           }else if(col==2){
               if(columnCount==8) index=7 ;
               else index=0;
           } else if(col==3){
               if(columnCount==8)index=0;
               else index=1 ;
           } else if(col==4){
               if(columnCount==8)index=1;
               else index=2 ;
           } else if(col==5){
               if(columnCount==8)index=2;
               else index=3 ;
           }else if(col==6){  
                index=3;
           }else{
                index=4;
           }
    }else{       
           if(col==0){
             if(columnCount==4)index=1; 
             else if(columnCount==8)index=4;          
             else index=3; 
        } else if(col==1) {
             if(columnCount==4)index=2; 
             else if(columnCount==8)index=5;          
             else index=4; 
        }else if(col==2){
          if(columnCount==4)index=3;     
          else if(columnCount==8)index=6;          
          else index=5; 
         } else if(col==3){
             if(columnCount==8)index=7 ;
             else index=0;
         } else if(col==4){
             if(columnCount==8)index=0;
             else index=1 ;
         } else if(col==5){
             if(columnCount==8)index=1;
             else index=2 ;
         }else if(col==6){    
            index=2;
         }else{
            index=3;
          }
   }  
   
   return stateWords[index];
}
/**
 * Adds 2^32 to each negative entry, turning a sign-extended 32-bit value into its unsigned form,
 * e.g. -1 becomes 4294967295; non-negative entries stay as they are.
 */
private static void toUnsigned32(long[] values){
    for(int i=0; i<values.length;i++)
        if(values[i]<0) values[i]+=0x100000000L;
    return ;
}
    
/**
 * Copies the first Nb words (4, 6 or 8) from source into dest.
 */
private void copyState(long[] dest,long[] source){
int lim=0;
switch (blockSize){
         case 16: lim=4; break;
         case 24: lim=6;break;
         case 32: lim=8;  
}  
   for(int i=0;i<lim;i++) dest[i]=source[i];
}

/**
 * Computes one table round into words. For column iC it takes byte 0 of the row-0 word, byte 1 of
 * the row-1 word and so on, picked from newWords by selectWord, XORs the matching AesInverseTables
 * entries and then round key roundKeys[offSet+iC]. words and newWords must be different arrays,
 * since each output column reads several input columns.
 */
private void addRoundKey(long[] words,long[] newWords,int offSet){
  int iC,lim=0;
   switch (blockSize){
        case 16: lim=4; break;
        case 24: lim=6;break;
        case 32: lim=8;      
  } 
  long w,iW;  
  int b0,b1,b2,b3;
  for(iC=0;iC<lim;iC++){
       w=selectWord(newWords,0,iC);
       b0=byteAt(w,0);
       w=selectWord(newWords,1,iC);
       b1=byteAt(w,1);  
       w=selectWord(newWords,2,iC);
       b2=byteAt(w,2); 
       w=selectWord(newWords,3,iC);
       b3=byteAt(w,3);  
 
   iW=AesInverseTables.table[0][b0]^AesInverseTables.table[1][b1]^AesInverseTables.table[2][b2]^AesInverseTables.table[3][b3];
    words[iC]=this.roundKeys[offSet+iC]^iW;    

  }
}
       
/**
 * For each of the first Nb entries of newWords, writes into words the XOR of the four
 * AesEncryptTables entries indexed by that word's bytes, the lowest byte going to row 0.
 */
private void mixColumns(long[] words, long[] newWords)  {
  long v1;   
  int b0,b1,b2,b3;
  int lim=0;
  long v0=0;
  switch (blockSize){
    case 16: lim=4; break;
    case 24: lim=6;break;
    case 32: lim=8;   
  }     
  
  for(int iC=0;iC<lim;++iC){
         v1= newWords[iC]; 
         b0=byteAt((long)v1,0);
         b1=byteAt((long)v1,1);
         b2=byteAt((long)v1,2);
         b3=byteAt((long)v1,3); 
       
         v0=AesEncryptTables.table[0][b0]^AesEncryptTables.table[1][b1]^AesEncryptTables.table[2][b2];
         v0^=AesEncryptTables.table[3][b3];   
         words[iC]=v0;
       
  }
}
  /**
   * in must hold at least 4*Nb values in 0..255, and the result has in's length.
   */
  private  int[] cipherBlock(int in[])  {
	int[] newBlock;
	long[]  state,newState;
	int iC, kk,  totalWords=0;
        newBlock=new int[in.length];
         // Sized for the largest block of 8 words; only the first Nb are used.
         state=new long[]{0,0,0,0,0,0,0,0}; //at most 8 words per block
         newState=new long[]{0,0,0,0,0,0,0,0};
        
         kk=0;
         switch (blockSize){
         case 16: totalWords=4; break;
         case 24: totalWords=6;break;
         case 32: totalWords=8;     
        }       
   	 int roundKeyIdx=0,rKey=0;
        int[]  bytes=new int[4];
       
         // Packs four input values per word, low byte first, and XORs round key block 0.
         for(iC=0;iC<totalWords;iC++){
            kk=iC<<2;            
            System.arraycopy(in,kk,bytes,0,4);          
            state[iC]=packWord(bytes)^roundKeys[roundKeyIdx++];
            }
        toUnsigned32(state);
         // rKey now points at round key block 1.
         rKey+=columnCount;
         switch ( this.roundCount) { // falls through: each larger round count adds two rounds
        case 14:
             // Calls alternate direction, newState from state and then state from newState, so
             // each pair leaves the result in state, where the next case expects it.
             addRoundKey(newState,state,rKey);
              toUnsigned32(state);
              toUnsigned32(newState);            
              addRoundKey(state,newState,rKey+columnCount);
              rKey+=2*columnCount; 
            toUnsigned32(state);
            toUnsigned32(newState);      
       case 12:
              addRoundKey(newState,state,rKey);
               toUnsigned32(state);
              toUnsigned32(newState);           
              addRoundKey(state,newState,rKey+columnCount);
              rKey+=2*columnCount;
            toUnsigned32(state);
            toUnsigned32(newState);  
        // Nine rounds with keys rKey to rKey+8*Nb; the count is odd, so the result ends in
        // newState, which the final round reads. Nr 10 gives these nine plus the final round,
        // while 12 and 14 add the two or four rounds above.
        case 10:
          addRoundKey(newState,state,rKey); 
               toUnsigned32(state);
              toUnsigned32(newState);           
          addRoundKey(state,newState,rKey+columnCount);
               toUnsigned32(state);
              toUnsigned32(newState);   
              addRoundKey(newState,state,rKey+2*columnCount);
              toUnsigned32(state);
              toUnsigned32(newState);   
          addRoundKey(state,newState,rKey+3*columnCount);
              toUnsigned32(state);
              toUnsigned32(newState);   
          addRoundKey(newState,state,rKey+4*columnCount);
              toUnsigned32(state);
              toUnsigned32(newState);   
          addRoundKey(state,newState,rKey+5*columnCount);
              toUnsigned32(state);
              toUnsigned32(newState);   
         addRoundKey(newState,state,rKey+6*columnCount);
              toUnsigned32(state);
              toUnsigned32(newState);   
         addRoundKey(state,newState,rKey+7*columnCount);
              toUnsigned32(state);
              toUnsigned32(newState);   
         addRoundKey(newState,state,rKey+8*columnCount);
              toUnsigned32(state);
              toUnsigned32(newState);   
       
	 // rKey now indexes the last round key block, Nb*Nr: with Nb 4 and Nr 10 that is 4 + 36 = 40.
	 rKey+=9*columnCount;
         totalWords=0;
	 switch (blockSize){
             case 16: totalWords=4; break;
             case 24: totalWords=6;break;
             case 32: totalWords=8;       
         }   
          long iW;  
          // final round
          for( iC=0;iC<totalWords;iC++){ 
              // Final round: the same byte selection as addRoundKey, but looked up in
              // AesFinalRoundTables and written into state.
              iW=AesFinalRoundTables.table[0][byteAt(selectWord(newState,0,iC),0)]^
                 AesFinalRoundTables.table[1][byteAt(selectWord(newState,1,iC),1)]^
                 AesFinalRoundTables.table[2][byteAt(selectWord(newState,2,iC),2)]^
                 AesFinalRoundTables.table[3][byteAt(selectWord(newState,3,iC),3)];
              state[iC]=this.roundKeys[rKey+iC]^iW;
	
          }
        toUnsigned32(state);
        toUnsigned32(newState); 
      }
      
    switch (blockSize){
       case 16: totalWords=4; break;
       case 24: totalWords=6;break;
       case 32: totalWords=8;  
    }
    long v;
    bytes=new int[4];
    // Unpacks each word low byte first, mirroring packWord, so 0x04030201 yields 1, 2, 3, 4.
    for(iC=0;iC<totalWords;iC++){  
            v=(long)state[iC]; 
            bytes[0]=(int)(v&0xff);
            bytes[1]=(int)((v>>8)&0xff);
            bytes[2]=(int)((v>>16)&0xff);
            bytes[3]=(int)((v>>24)&0xff);
            kk=iC<<2;
       System.arraycopy(bytes,0,newBlock,kk,4);
    }          
       return newBlock;
       
    }
  


/**
 * Joins four byte values low byte first: {1, 2, 3, 4} gives 0x04030201. Entries must lie in
 * 0..255, since they are ORed without masking.
 */
private static long packWord(int []b){
    long w=0;
    w=b[0]|((long)b[1]<<8)|((long)b[2]<<16)|((long)b[3]<<24);
	return w;
}

/**
 *process input data using Aes algorithm
 * */
 public final int[] processBlocks(int[] data){    
  int[] newData = new int[data.length];
  int[] blockData = new int[blockSize];
  // Whole blocks only: 40 values with 16-byte blocks give two blocks and an 8-value tail; an empty
  // array returns an empty result.
  int iB0 = data.length/blockSize,lastBlockLength;
  lastBlockLength = data.length%blockSize;

  for(int i=0; i<iB0; i++){    	
    System.arraycopy(data, i*blockSize, blockData, 0, blockSize );
    // cipherBlock returns a new array on each call, so blockData can be refilled for the next
    // block.
    System.arraycopy(cipherBlock(blockData), 0, newData, i*blockSize, blockSize);
  }   
   if(lastBlockLength!=0){
        // A tail shorter than a block cannot go through the block cipher without losing bytes,
        // so it is copied unchanged.
       System.arraycopy(data, iB0*blockSize, newData, iB0*blockSize,lastBlockLength); 
    }
    return newData;
  }
}
