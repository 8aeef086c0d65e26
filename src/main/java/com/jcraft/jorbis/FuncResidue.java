/*
 * Declares what each residue type supplies: setup unpacking from a Buffer, a look built from a
 * DspState and mode, then inverse or forward over ch channel arrays. residue_P holds Residue0,
 * Residue1 and Residue2 in that order.
 */
package com.jcraft.jorbis;

import com.jcraft.jogg.Buffer;

abstract class FuncResidue{

  public static FuncResidue residue_P[]={
    new Residue0(), 
    new Residue1(), 
    new Residue2()
  };
 
  abstract void pack(Object vr,Buffer opb);
  abstract Object unpack(Info vi,Buffer opb);
  abstract Object look(DspState vd,InfoMode mi,Object vr);
  abstract void free_info(Object i);
  abstract void free_look(Object i);
  abstract int inverse(Block vb,Object vl,float[][] in, int[] nonzero, int ch);
  abstract int forward(Block vb,Object vl,float[][] in, int ch);
}
