/*
 * Contract for pedestrian observers: completion, forgetting, membership test and time-stamped
 * analysis.
 */
package com.xj.anylogic.libraries.pedestrian6;

interface PedestrianListener {
   void completed(Ped p);

   void forget(Ped p);

   boolean contains(Ped p);

   void analyze(Ped p, double time);
}
