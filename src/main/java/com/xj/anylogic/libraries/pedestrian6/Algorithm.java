/*
 * Moves a pedestrian by one time step: advance turns the configuration's model time into seconds,
 * shifts the pedestrian along its direction for the elapsed time, and, for go-to commands that do
 * not ignore obstacles, clips the move at enabled walls of its area. Subclasses supply the
 * configuration and start/stop hooks.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.Engine;

import java.util.ArrayList;
import java.util.List;

public abstract class Algorithm extends Agent {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Walls collected for the algorithm; advance reads the area's walls instead.
	 */
	final List<GroundSegment> obstacles = new ArrayList<>();
	
	/**
	 * Scratch object passed to every intersection query so no new position is created per wall.
	 */
	private PedPosition intersection = new PedPosition();
	
	abstract void onStart(Ped p);
	abstract void onStop(Ped p);
	abstract PedConfiguration getConfiguration();
	abstract void setConfiguration(PedConfiguration newConfig);
	 
	Algorithm() {
		
	}
	
	Algorithm(Engine owner, Agent parent, AgentList<? extends PedAlgorithmSFM> population) {
		super(owner, parent, population);
	}
	
	
	
	final void advance(Ped self) {
		PedConfiguration config = getConfiguration();
		// Time in seconds, e.g. time 120 with second 60 gives 2.0; with prevZ 1.5, dt is 0.5.
		double movedTime = config.time() / config.second();
		double dtSeconds = movedTime - self.prevZ;
		
		// A zero velocity skips the move but still updates the timestamp and the next-step values
		// below.
		if (self.velocity != 0) {
			// Example: position (0,0), dir (2,0), dt 0.5 gives (1,0).
			double ptX = self.posX + self.dirX * dtSeconds;
			double ptY = self.posY + self.dirY * dtSeconds;
			
			if (self.model instanceof PedCmdGoTo && !((PedCmdGoTo)self.model).ignoreObstacles) {
				// move the leading edge (half a diameter ahead) and clip it against enabled walls
				
				double orthX = self.dirX / self.velocity * self.diameter / 2;
				double orthY = self.dirY / self.velocity * self.diameter / 2;
				
				double pt1X = ptX + orthX;
				double pt1Y = ptY + orthY;
				
				// Each hit shortens the segment, so later walls are tested against the already
				// clipped end.
				for (GroundSegment w : self.area.walls) {
					if (w.enabled) {
						PedPosition p = GeometryMath.segmentIntersection(intersection, self.posX, self.posY, pt1X, pt1Y, w.x1, w.y1, w.x2, w.y2);
						if (p != null) {
							pt1X = p.x;
							pt1Y = p.y;
						}
					}
				}
				
				// Removing the offset again puts the centre half a diameter behind the clipped
				// edge.
				ptX = pt1X - orthX;
				ptY = pt1Y - orthY;
			}
			
			self.setPosition(ptX, ptY);
		}
		
		self.prevZ = movedTime;
		
		// The next step moves with these values.
		self.velocity = self.prevX;
		self.dirX = self.accelX;
		self.dirY = self.accelY;
		
		if (!(self.model instanceof PedCmdWait)) {
			// Only waiting pedestrians keep their cached angle.
			self.cachedAngle = Double.NaN;
		}
	}
}
