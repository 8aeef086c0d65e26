/*
 * Declares the hooks a time stage supplies: pack, unpack, look, free, forward and inverse on a
 * Block. time_P holds one shared Time0 instance at index 0.
 */
package com.jcraft.jorbis;

import com.jcraft.jogg.Buffer;

abstract class FuncTime{

  public static FuncTime time_P[]={
    new Time0()
  };
  
  abstract void pack(Object i,Buffer opb);
  abstract Object unpack(Info vi,Buffer opb);
  abstract Object look(DspState vd,InfoMode mi,Object i);
  abstract void free_info(Object i);
  abstract void free_look(Object i);
  abstract int forward(Block vb,Object i);
  abstract int inverse(Block vb,Object i, float[] in, float[] out);
}
