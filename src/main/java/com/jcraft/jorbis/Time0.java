/*
 * Implements every FuncTime hook as a no-op. unpack and look return an empty String object rather
 * than null, and forward and inverse return 0 without touching their arrays.
 */
package com.jcraft.jorbis;

import com.jcraft.jogg.Buffer;

class Time0 extends FuncTime{
  void pack(Object i, Buffer opb){
  }
  Object unpack(Info vi, Buffer opb){
    return("");
  }
  Object look(DspState vd, InfoMode vm, Object i){
    return("");
  }
  void free_info(Object i){
  }
  void free_look(Object i){
  }
  int inverse(Block vb, Object i, float[] in, float[] out){
	  return 0;
  }
  int forward(Block vb, Object i){
	  return 0;
  }
}
