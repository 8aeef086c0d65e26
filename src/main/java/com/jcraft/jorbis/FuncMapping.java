/*
 * Declares the operations a mapping type supplies: packing and unpacking its setup through a
 * Buffer, building a look, inverse over a Block, and freeing. mapping_P holds one shared Mapping0.
 */
package com.jcraft.jorbis;

import com.jcraft.jogg.Buffer;

abstract class FuncMapping{

  public static FuncMapping mapping_P[]={
    new Mapping0()
  };

 
  abstract void pack(Info vi,Object i, Buffer opb);
  abstract Object unpack(Info vi, Buffer opb);
  abstract int inverse(Block vb,Object l);
  abstract Object look(DspState vb,InfoMode m,Object i);
  abstract void free_info(Object i);
  abstract void free_look(Object i);
}
