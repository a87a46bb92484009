/*
 * Computes one movement step of the social force model for a single pedestrian and writes the
 * resulting velocity back onto that pedestrian. onStart and onStop reset the shared accumulators
 * (forceX, forceY, the obstacle list, the strongest obstacle force) and record the pedestrian and
 * its target. They then pick applyGoToForces or applyWaitForces from the pedestrian's command.
 * Both paths add driving, neighbour and wall forces into forceX/forceY and call integrateMotion,
 * which turns the summed force into a capped velocity. The walking path then calls
 * limitToObstacles, which shortens that velocity in front of recorded walls.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapeType;

import java.awt.Graphics2D;
import java.util.List;

/**
 * Social force model.
 */
public class PedAlgorithmSFM extends Algorithm {

	public double A;

	public double B;

	/**
	 *         Relaxation time of the driving force, s
	 */
	public double tau;

	/**
	 *         Strength of repulsion from other pedestrians
	 */
	public double V_0;

	/**
	 *         Strength of repulsive force from obstacles
	 */
	public double U_0;

	/**
	 *         Range of repulsion from other pedestrians, m
	 */
	public double sigma;

	public double R;

	/**
	 *         Cosine of the view angle; repulsion from outside of it is halved
	 */
	public double cos_phi;

	public double C;

	public double pdt;

	/**
	 * Pedestrian configuration this algorithm belongs to
	 */
	public transient PedConfiguration pedConf;

	/**
	 * Strength of repulsion from other pedestrians while waiting
	 */
	public double V_0_waiting;

	/**
	 * Force summed over one step for the current pedestrian; it starts from zero in
	 * onStart/onStop, and integrateMotion caps its magnitude at 0.5.
	 */
	private double forceX;
	private double forceY;
	/**
	 * Largest squared wall force seen in this step; a wall is appended to the obstacle list only
	 * when it beats this value.
	 */
	private double maxObstacleForceSq;

	/**
	 * Pedestrian being processed, set first in onStart/onStop; every force helper reads it, so
	 * they may only run after one of those calls.
	 */
	private transient Ped ped;
	/**
	 * Point the driving force pulls towards: the pedestrian's target, or for a follower the
	 * formation slot computed in applyGoToForces.
	 */
	private double goalX;
	private double goalY;

	/**
	 * Speed cap applied in integrateMotion; onStart resets it to infinity, onStop leaves it as it
	 * was, and followLeader can lower it.
	 */
	private double maxSpeed;

	private static double minSpacing = 0.1;

	// ===== Working objects =====

	private PedPosition scratchPoint;

	@AnyLogicInternalCodegenAPI
	private static short shapeFlags = 0;
	@AnyLogicInternalCodegenAPI
	private static int firstShapeId = 1;
	@AnyLogicInternalCodegenAPI
	private static int[] groupZeroContent = new int[0];
	private static int shapeCount = 0;
	private static int rootShapeId = -1;
	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = 2927351921700032611L;

	@AnyLogicInternalCodegenAPI
	public double _A_DefaultValue_xjal() {
		return 2000.0;
	}

	/**
	 * Setters of this shape return early on an equal value, so onChange runs only on a real
	 * change; a NaN never equals itself, so setting NaN always triggers it.
	 */
	public void set_A(double value) {
		if (value == A) {
			return;
		}
		A = value;
		onChange();
	}

	private void onAChanged() {}

	@AnyLogicInternalCodegenAPI
	private static void onAChangedStatic() {}

	@AnyLogicInternalCodegenAPI
	public double _B_DefaultValue_xjal() {
		return 0.08;
	}

	public void set_B(double value) {
		if (value == B) {
			return;
		}
		B = value;
		onChange();
	}

	private void onBChanged() {}

	@AnyLogicInternalCodegenAPI
	private static void onBChangedStatic() {}

	@AnyLogicInternalCodegenAPI
	public double _tau_DefaultValue_xjal() {
		return 0.4;
	}

	public void set_tau(double tau) {
		if (tau == this.tau) {
			return;
		}
		this.tau = tau;
		onChange();
	}

	private void onTauChanged() {}

	@AnyLogicInternalCodegenAPI
	private static void onTauChangedStatic() {}

	@AnyLogicInternalCodegenAPI
	public double _V_0_DefaultValue_xjal() {
		return 2.1;
	}

	public void set_V_0(double value) {
		if (value == V_0) {
			return;
		}
		V_0 = value;
		onChange();
	}

	private void onV0Changed() {}

	@AnyLogicInternalCodegenAPI
	private static void onV0ChangedStatic() {}

	@AnyLogicInternalCodegenAPI
	public double _U_0_DefaultValue_xjal() {
		return 10.0;
	}

	public void set_U_0(double value) {
		if (value == U_0) {
			return;
		}
		U_0 = value;
		onChange();
	}

	private void onU0Changed() {}

	@AnyLogicInternalCodegenAPI
	private static void onU0ChangedStatic() {}

	@AnyLogicInternalCodegenAPI
	public double _sigma_DefaultValue_xjal() {
		return 0.3;
	}

	public void set_sigma(double sigma) {
		if (sigma == this.sigma) {
			return;
		}
		this.sigma = sigma;
		onChange();
	}

	private void onSigmaChanged() {}

	@AnyLogicInternalCodegenAPI
	private static void onSigmaChangedStatic() {}

	@AnyLogicInternalCodegenAPI
	public double _R_DefaultValue_xjal() {
		return 0.2;
	}

	public void set_R(double value) {
		if (value == R) {
			return;
		}
		R = value;
		onChange();
	}

	private void onRChanged() {}

	@AnyLogicInternalCodegenAPI
	private static void onRChangedStatic() {}

	@AnyLogicInternalCodegenAPI
	public double _cos_phi_DefaultValue_xjal() {
		return Math.cos(2.0943951023931953);
	}

	public void set_cos_phi(double cos_phi) {
		if (cos_phi == this.cos_phi) {
			return;
		}
		this.cos_phi = cos_phi;
		onChange();
	}

	private void onCosPhiChanged() {}

	@AnyLogicInternalCodegenAPI
	private static void onCosPhiChangedStatic() {}

	@AnyLogicInternalCodegenAPI
	public double _C_DefaultValue_xjal() {
		return 0.5;
	}

	public void set_C(double value) {
		if (value == C) {
			return;
		}
		C = value;
		onChange();
	}

	private void onCChanged() {}

	@AnyLogicInternalCodegenAPI
	private static void onCChangedStatic() {}

	@AnyLogicInternalCodegenAPI
	public double _pdt_DefaultValue_xjal() {
		return 1.0;
	}

	public void set_pdt(double pdt) {
		if (pdt == this.pdt) {
			return;
		}
		this.pdt = pdt;
		onChange();
	}

	private void onPdtChanged() {}

	@AnyLogicInternalCodegenAPI
	private static void onPdtChangedStatic() {}

	@AnyLogicInternalCodegenAPI
	public PedConfiguration _pedConf_DefaultValue_xjal() {
		return null;
	}

	/**
	 * Compared by reference, so only a different configuration object counts as a change.
	 */
	public void set_pedConf(PedConfiguration pedConf) {
		if (pedConf == this.pedConf) {
			return;
		}
		this.pedConf = pedConf;
		onChange();
	}

	private void onPedConfChanged() {}

	@AnyLogicInternalCodegenAPI
	private static void onPedConfChangedStatic() {}

	@AnyLogicInternalCodegenAPI
	public double _V_0_waiting_DefaultValue_xjal() {
		return 2.1;
	}

	public void set_V_0_waiting(double value) {
		if (value == V_0_waiting) {
			return;
		}
		V_0_waiting = value;
		onChange();
	}

	private void onV0WaitingChanged() {}

	@AnyLogicInternalCodegenAPI
	private static void onV0WaitingChangedStatic() {}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		A = _A_DefaultValue_xjal();
		B = _B_DefaultValue_xjal();
		tau = _tau_DefaultValue_xjal();
		V_0 = _V_0_DefaultValue_xjal();
		U_0 = _U_0_DefaultValue_xjal();
		sigma = _sigma_DefaultValue_xjal();
		R = _R_DefaultValue_xjal();
		cos_phi = _cos_phi_DefaultValue_xjal();
		C = _C_DefaultValue_xjal();
		pdt = _pdt_DefaultValue_xjal();
		pedConf = _pedConf_DefaultValue_xjal();
		V_0_waiting = _V_0_waiting_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(String name, Object value, boolean callOnChange) {
		if ("A".equals(name)) {
			if (callOnChange) {
				set_A(((Number) value).doubleValue());
			} else {
				A = ((Number) value).doubleValue();
			}
			return true;
		}
		if ("B".equals(name)) {
			if (callOnChange) {
				set_B(((Number) value).doubleValue());
			} else {
				B = ((Number) value).doubleValue();
			}
			return true;
		}
		if ("tau".equals(name)) {
			if (callOnChange) {
				set_tau(((Number) value).doubleValue());
			} else {
				tau = ((Number) value).doubleValue();
			}
			return true;
		}
		if ("V_0".equals(name)) {
			if (callOnChange) {
				set_V_0(((Number) value).doubleValue());
			} else {
				V_0 = ((Number) value).doubleValue();
			}
			return true;
		}
		if ("U_0".equals(name)) {
			if (callOnChange) {
				set_U_0(((Number) value).doubleValue());
			} else {
				U_0 = ((Number) value).doubleValue();
			}
			return true;
		}
		if ("sigma".equals(name)) {
			if (callOnChange) {
				set_sigma(((Number) value).doubleValue());
			} else {
				sigma = ((Number) value).doubleValue();
			}
			return true;
		}
		if ("R".equals(name)) {
			if (callOnChange) {
				set_R(((Number) value).doubleValue());
			} else {
				R = ((Number) value).doubleValue();
			}
			return true;
		}
		if ("cos_phi".equals(name)) {
			if (callOnChange) {
				set_cos_phi(((Number) value).doubleValue());
			} else {
				cos_phi = ((Number) value).doubleValue();
			}
			return true;
		}
		if ("C".equals(name)) {
			if (callOnChange) {
				set_C(((Number) value).doubleValue());
			} else {
				C = ((Number) value).doubleValue();
			}
			return true;
		}
		if ("pdt".equals(name)) {
			if (callOnChange) {
				set_pdt(((Number) value).doubleValue());
			} else {
				pdt = ((Number) value).doubleValue();
			}
			return true;
		}
		if ("pedConf".equals(name)) {
			if (callOnChange) {
				set_pedConf((PedConfiguration) value);
			} else {
				pedConf = (PedConfiguration) value;
			}
			return true;
		}
		if ("V_0_waiting".equals(name)) {
			if (callOnChange) {
				set_V_0_waiting(((Number) value).doubleValue());
			} else {
				V_0_waiting = ((Number) value).doubleValue();
			}
			return true;
		}
		return super.setParameter(name, value, callOnChange);
	}

	/********************************************************************/
	// ===== METHODS =====
	/********************************************************************/

	@Override
	final void onStart(Ped ped) {
		// Save target position
		this.ped = ped;
		this.goalX = ped.targetX;
		this.goalY = ped.targetY;

		// The accumulators restart each step, so limitToObstacles sees only walls recorded during
		// this call.
		this.forceX = 0;
		this.forceY = 0;
		obstacles.clear();
		maxObstacleForceSq = 0;
		// An infinite cap leaves integrateMotion's speed limit inactive unless something lowers it
		// later in the step.
		maxSpeed = Double.POSITIVE_INFINITY;

		// Runs before any force helper, which then read the pedestrian's position, direction and
		// speed.
		advance(ped);

		// Only GoTo and Wait commands get forces; any other command leaves the pedestrian's
		// velocity untouched, and a missing command makes the configuration reselect the
		// pedestrian and prints a warning.
		if (ped.model != null) {
			if (ped.model instanceof PedCmdGoTo) {
				applyGoToForces((PedCmdGoTo) ped.model);
				return;
			} else if (ped.model instanceof PedCmdWait) {
				applyWaitForces();
				return;
			}
		} else {
			pedConf.select(ped);
			System.err.println(Messages.format("WARNING_COMMAND_IS_NULL_FOR_PED", ped.pedId));
		}
	}

	/**
	 * Same sequence as onStart, except that maxSpeed is kept and a missing command is silently
	 * ignored.
	 */
	@Override
	final void onStop(Ped ped) {
		this.ped = ped;
		this.forceX = 0;
		this.forceY = 0;
		obstacles.clear();
		maxObstacleForceSq = 0;
		this.goalX = ped.targetX;
		this.goalY = ped.targetY;

		advance(ped);

		if (ped.model != null) {
			if (ped.model instanceof PedCmdGoTo) {
				applyGoToForces((PedCmdGoTo) ped.model);
				return;
			} else if (ped.model instanceof PedCmdWait) {
				applyWaitForces();
				return;
			}
		}
	}

	/** Applies forces and calculates required motion for a pedestrian walking to a target. */
	private void applyGoToForces(PedCmdGoTo goTo) {
		// A pedestrian held by its area's throughput controller gets no forces and no integration,
		// but it is still classified below using its current velocity.
		boolean isQueued = ped.pedArea != null && ped.pedArea.throughputController.contains(ped);
		if (!isQueued) {
			// Driving force
			this.addDrivingForce(this.tau);

			// A follower on its leader's ground aims at its formation slot instead, with a second
			// driving force using relaxation 0.7 added on top of the target-driven one.
			if (this.ped.isFollower() && this.ped.ground == this.ped.group.leader.ground) {
				Group group = this.ped.group;
				PedPosition result = this.scratchPoint;
				Ped follower = this.ped;

				result.x = group.leader.posX;
				result.y = group.leader.posY;

				if (group.formation != null) {
					PedPosition fp = group.offsets.get(follower);

					// A standing leader has no heading, so the last stored cosine and sine are
					// kept and the formation does not spin.
					if (group.leader.velocity > 0) {
						group.offsetCos = group.leader.dirX / group.leader.velocity;
						group.offsetSin = group.leader.dirY / group.leader.velocity;
					}

					// The offset is rotated by the leader's heading: with offset (-1, 0) and the
					// leader heading along +y (cos 0, sin 1), the slot is (leader.x, leader.y -
					// 1), one unit behind.
					result.x = result.x + fp.x * group.offsetCos - fp.y * group.offsetSin;
					result.y = result.y + fp.x * group.offsetSin + fp.y * group.offsetCos;
				}

				goalX = result.x;
				goalY = result.y;

				this.addDrivingForce(0.7);
			}

			// Interaction force
			for (Ped neighbour : this.ped.area.getPedestrians()) {
				if (neighbour != this.ped && !shouldIgnoreNeighbour(this.ped, neighbour)) {
					addPedRepulsion(neighbour, this.V_0);
				}
			}

			for (PedGround g : this.ped.ground.subGrounds) {
				for (Ped neighbour : g.grid.cellAt(this.ped.posX, this.ped.posY).getPedestrians()) {
					if (!shouldIgnoreNeighbour(this.ped, neighbour)) {
						addPedRepulsion(neighbour, this.V_0);
					}	
				}
			}

			// Obstacle repulsion
			if (!goTo.ignoreObstacles) {
				for (GroundSegment wall : this.ped.area.walls) {
					addObstacleRepulsion(wall);
				}
			}

			// Integration must come before limitToObstacles, which shortens the velocity just
			// produced and relies on the obstacle list filled by addObstacleRepulsion.
			integrateMotion(true);

			this.limitToObstacles();
		}

		// Movement state: 0 - moving, 1 - stopped at an enabled obstacle, 2 - stopped at an obstacle, 3 - stopped otherwise
		if (this.ped.velocity < 0.1) {
			if (this.obstacles.isEmpty()) {
				this.ped.index = 3;
			} else {
				this.ped.index = 2;
				for (GroundSegment s : this.obstacles) {
					if (s.enabled) {
						this.ped.index = 1;
						break;
					}
				}
			}
		} else {
			this.ped.index = 0;
		}
	}

	/** Applies forces and calculates required motion for a waiting pedestrian. */
	private void applyWaitForces() {
		// The velocity components and the stored speed are zeroed first, so each waiting step
		// starts from rest and does not build on earlier steps, unlike the walking path.
		Ped me = ped;

		me.accelX = 0;
		me.accelY = 0;
		me.prevX = 0;

		this.goalX = ped.targetX;
		this.goalY = ped.targetY;

		addDrivingForce(tau);
		// Distance to the target; walls push only while the pedestrian is farther than a quarter
		// of its diameter from it.
		double leaderDistance = getLength(goalX - me.posX, goalY - me.posY);
		double stopDist = me.getDiameter() / 4;

		// Interaction force
		for (Ped ped : pedConf.peds) {
			if (ped != me) {
				addPedRepulsion(ped, V_0_waiting);
			}
		}
		if (leaderDistance > stopDist) {
			for (GroundSegment wall : me.area.walls) {
				addObstacleRepulsion(wall);
			}
		}

		// Passing false leaves the cached rotation angle alone, and no obstacle limiting follows.
		this.integrateMotion(false);
	}

	/** Adds a driving force pulling a pedestrian to its target. */
	private void addDrivingForce(double timeStep) {
		Ped me = this.ped;

		double dx = this.goalX - me.posX;
		double dy = this.goalY - me.posY;
		double dist = getLength(dx, dy);
		double stopDist = me.getDiameter() / 4;

		if (dist > stopDist) {
			double mdx = dx / dist;
			double mdy = dy / dist;
			this.forceX += ((me.desiredSpeed * mdx - me.dirX) / timeStep);
			this.forceY += ((me.desiredSpeed * mdy - me.dirY) / timeStep);
		}
	}

	/** Adds repulsion from the specified pedestrian with the given strength. */
	private boolean addPedRepulsion(Ped neighbour, double speed) {
		Ped me = this.ped;

		// Relative position
		double r_ij_x = neighbour.posX - me.posX;
		double r_ij_y = neighbour.posY - me.posY;

		// Square of distance
		double d_ij_sq = r_ij_x * r_ij_x + r_ij_y * r_ij_y;
		
		if (d_ij_sq > 9) {
			return false;
		}

		// Absolute distance
		double d_ij = Math.sqrt(d_ij_sq);

		// Handle co-position
		if (d_ij == 0) {
			// Two pedestrians on the same spot are given a random direction at distance 0.001, so
			// e_ij below has a defined direction.
			d_ij = 1e-3;
			double rndAngle = this.uniform(Math.PI * 2);
			r_ij_y = d_ij * Math.sin(rndAngle);
			r_ij_x = d_ij * Math.cos(rndAngle);
		}

		double stepLength = neighbour.velocity * pedConf.timeStep;
		// L sums the current distance and the distance to the neighbour's position shifted by one
		// step, and b_ij = 0.5 * sqrt(L² - step²); for a standing neighbour at distance 1, L = 2
		// and b_ij = 1, the plain distance.
		double L = d_ij + getLength(
				r_ij_x - neighbour.dirX * pedConf.timeStep, 
				r_ij_y - neighbour.dirY * pedConf.timeStep
		);
		double bSq = L * L - stepLength * stepLength;
		if (bSq < 0) {
			bSq = 0;
		}
		double b_ij = 0.5 * Math.sqrt(bSq);

		// Social interaction force
		double social = speed * Math.exp(-(b_ij - (me.diameter + neighbour.diameter) * 0.5) / this.sigma);

		// Normalized relative direction
		double e_ij_x = -r_ij_x / d_ij;
		double e_ij_y = -r_ij_y / d_ij;

		// Total force of interaction
		double f_ij_x = e_ij_x * social;
		double f_ij_y = e_ij_y * social;
		
		// Impact factor
		double impact;
		
		// Angle
		double normalizedDirectionX = me.dirX / me.velocity;
		double normalizedDirectionY = me.dirY / me.velocity;
		
		// The division above yields NaN or infinity for a standing pedestrian, so +x is used as
		// its heading instead.
		if (me.velocity == 0) {
			normalizedDirectionX = 1;
			normalizedDirectionY = 0;
		}
		
		// Because |f| equals social, theta / social is the cosine between the heading and the
		// direction to the neighbour; neighbours at or inside the cos_phi cone count fully, the
		// rest at half.
		double theta = normalizedDirectionX * -f_ij_x + normalizedDirectionY * -f_ij_y; 
		
		if (theta >= social * cos_phi) {
			impact = 1.0;
		} else {
			impact = 0.5;
		}
		
		double groupImpact;
		
		// Outside one's own group a non-follower feels 0.7 from followers and 1.0 otherwise;
		// inside it a leader ignores its followers (0), while a follower feels 0.7 from other
		// followers and 3.0 from the leader.
		if (!me.isInGroup()) {
			if (!me.isFollower() && neighbour.isFollower()) {
				groupImpact = 0.7;
			} else {
				groupImpact = 1.0;
			}
		} else if (me.group != neighbour.group) {
			if (!me.isFollower() && neighbour.isFollower()) {
				groupImpact = 0.7;
			} else {
				groupImpact = 1.0;
			}
		} else if (!me.isFollower()) {
			groupImpact = 0;
		} else {
			if (neighbour.isFollower()) {
				groupImpact = 0.7;
			} else {
				groupImpact = 3.0;
			}
		}
		
		this.forceX += f_ij_x * (impact * groupImpact);
		this.forceY += f_ij_y * (impact * groupImpact);
		
		return true;
	}

	/** Adds repulsion from the obstacle. */
	private boolean addObstacleRepulsion(GroundSegment obstacle) {
		Ped me = this.ped;

		double obstacleCoeff = obstacle.getWeight(me);

		PedPosition seg = GeometryMath.closestPointOnSegment(
				scratchPoint, 
				obstacle.x1, obstacle.y1, 
				obstacle.x2, obstacle.y2, 
				me.posX, 
				me.posY
		);
		double dx = seg.x - me.posX;
		double dy = seg.y - me.posY;
		double distSq = dx * dx + dy * dy;

		if (distSq > 9) {
			return false;
		}

		double dist = Math.sqrt(distSq);
		if (dist == 0) {
			// Co-position: take the walking direction, or the x axis when standing
			dist = 1e-3;
			// A pedestrian standing exactly on the wall gets a vector of length 0.001 along its
			// heading, or along +x when it is standing still.
			double ux = me.velocity == 0 ? 1 : me.dirX / me.velocity;
			double uy = me.velocity == 0 ? 0 : me.dirY / me.velocity;
			dx = ux * dist;
			dy = uy * dist;
		}

		double b = me.diameter * 0.6;
		double dd, intensity;
		// For diameter 0.5, b is 0.3. At dist 0.6, dd is 2 and the force magnitude is U_0 * e^-2 ≈
		// 1.35 with U_0 10. At dist 0.15, dd is 0.15 - 5 = -4.85, so the force jumps to about 1277
		// before integrateMotion caps it.
		if (dist >= b) {
			dd = dist / b;
		} else {
			dd = dist + 10 * (dist - b) / b;
		}
		intensity = U_0 * Math.exp(-dd) / dist;
		// The wall's weight for this pedestrian scales the force; a weight of zero removes it.
		intensity *= obstacleCoeff;

		double fx = -dx * intensity;
		double fy = -dy * intensity;
		
		// Remember the obstacles with the strongest force so far
		double sq = fx * fx + fy * fy;
		// Strictly stronger walls only, so the list holds an increasing sequence of forces rather
		// than every wall in range; the first wall with non-zero force is always added.
		if (sq > this.maxObstacleForceSq) {
			this.maxObstacleForceSq = sq;
			this.obstacles.add(obstacle);
		}
		
		this.forceX += fx;
		this.forceY += fy;
		
		return true;
	}

	/** Integrates the model and calculates the required displacement. */
	private void integrateMotion(boolean adjustAgentPositionDependingOnObstacle) {

		// Limit the total force
		double sq = this.forceX * this.forceX + this.forceY * this.forceY;
		// A total force of (3, 4) has length 5 and is scaled by 0.1 to (0.3, 0.4).
		if (sq > 0.5 * 0.5) {
			double coef = 0.5 / Math.sqrt(sq);
			this.forceX *= coef;
			this.forceY *= coef;
		}

		Ped me = this.ped;
		// The force times the step is added to the stored velocity components; on the walking path
		// these persist between steps, and the waiting path zeroes them first.
		me.accelX += this.forceX * pedConf.timeStep;
		me.accelY += this.forceY * pedConf.timeStep;
		me.prevX = getLength(me.accelX, me.accelY);
		// The speed is kept in prevX and capped by maxSpeed, shrinking both components by the same
		// factor.
		if (me.prevX > maxSpeed) {
			double coef = maxSpeed / me.prevX;
			me.accelX *= coef;
			me.accelY *= coef;
			me.prevX = maxSpeed;
		}

		me.dirX = me.accelX;
		me.dirY = me.accelY;
		me.velocity = me.prevX;

		// Only the walking path clears the cached angle, so the pedestrian's rotation is
		// recomputed from the new direction.
		if (adjustAgentPositionDependingOnObstacle) {
			// Reset the cached rotation angle
			me.cachedAngle = Double.NaN;
		}
	}
	
	private void limitToObstacles() {
		// Standing pedestrians and steps without recorded walls are left unchanged.
		if (!this.obstacles.isEmpty() && this.ped.velocity != 0) {
			double vecX = this.ped.dirX / this.ped.velocity;
			double vecY = this.ped.dirY / this.ped.velocity;
			double stepX = vecX * this.ped.diameter / 2;
			double stepY = vecY * this.ped.diameter / 2;
			// Probe ray: from the position to one step ahead plus half a diameter along the
			// heading. With speed 1, step 0.5 and diameter 0.4, it reaches 0.7 ahead.
			double dt = pedConf.timeStep * 1.000000000000001;

			for (GroundSegment s : this.obstacles) {
				// Scale the velocity so that the pedestrian stops at the obstacle
				double endX = this.ped.posX + this.ped.dirX * dt + stepX;
				double endY = this.ped.posY + this.ped.dirY * dt + stepY;

				PedPosition in = GeometryMath.segmentIntersection(
						scratchPoint,
						this.ped.posX, this.ped.posY, 
						endX, endY, 
						s.x1, s.y1, s.x2, s.y2
				);

				if (in != null) {
					double dist = getLength(in.x - this.ped.posX, in.y - this.ped.posY);

					double correctedDist = dist - this.ped.diameter / 2;

					// A wall hit at 0.5 leaves 0.5 - 0.2 = 0.3 of travel, so the velocity scales
					// by 0.3 / 0.5 = 0.6; negative room clamps to 0 and stops the pedestrian. Each
					// hit wall rescales the already reduced velocity again.
					double ratio = correctedDist / (this.ped.velocity * dt);
					if (ratio < 0) {
						ratio = 0;
					}

					this.ped.dirX *= ratio;
					this.ped.dirY *= ratio;
					this.ped.velocity *= ratio;
				}
			}
		}
	}

	private void followLeader() {
		// Acts only for a follower on its leader's ground whose GoTo command is the leader's own
		// command with the same destination.
		if (!this.ped.isFollower()) {
			return;
		}

		// Pedestrian is on the same ground as the leader
		if (this.ped.ground != this.ped.group.leader.ground) {
			return;
		}

		PedCmdGoTo goTo = null;

		if (this.ped.model instanceof PedCmdGoTo) {
			goTo = (PedCmdGoTo) this.ped.model;
		} else {
			return;
		}

		// Leader has the same destination as follower?
		if (this.ped.group.leader.model != goTo) {
			return;
		}

		PedCmdGoTo leaderGoTo = (PedCmdGoTo) ped.group.leader.model;

		if (goTo.getDestination(this.ped) != leaderGoTo.getDestination(this.ped)) {
			return;
		}

		double rangeX = this.ped.group.leader.posX - this.ped.posX;
		double rangeY = this.ped.group.leader.posY - this.ped.posY;
		double dot = rangeX * (this.ped.targetX - this.ped.posX) + rangeY * (this.ped.targetY - this.ped.posY);

		// Leader is behind
		if (dot < 0) {
			// A negative dot product means the leader lies against the direction to the target;
			// the speed cap becomes the lower of half the leader's speed and three quarters of its
			// own.
			maxSpeed = Math.min(ped.group.leader.velocity / 2, ped.velocity * 0.75);
			goalX = ped.group.leader.posY == ped.group.leader.posY ? ped.group.leader.posX : ped.group.leader.posX;
			goalY = ped.group.leader.posX;
		}
	}

	@Override
	final PedConfiguration getConfiguration() {
		return this.pedConf;
	}

	@Override
	final void setConfiguration(PedConfiguration configuration) {
		// Goes through the setter, so onChange fires when the configuration object changes.
		set_pedConf(configuration);
	}

	/**
	 * Returns the same group factors that addPedRepulsion computes inline as groupImpact.
	 */
	private double pedInteractionFactor(Ped neighbour) {		
		if (!this.ped.isInGroup()) {
			if (!this.ped.isFollower() && neighbour.isFollower()) {
				return 0.7;
			} else {
				return 1.0;
			}
		} else if (this.ped.group != neighbour.group) {
			if (!this.ped.isFollower() && neighbour.isFollower()) {
				return 0.7;
			} else {
				return 1.0;
			}
		} else if (!this.ped.isFollower()) {
			return 0;
		} else {
			if (neighbour.isFollower()) {
				return 0.7;
			} else {
				return 3.0;
			}
		}
	}

	/**
	 * Repeats the formation-slot computation and the 0.7 driving force that applyGoToForces
	 * performs inline for followers.
	 */
	private void updateLeaderTarget() {
		if (!this.ped.isFollower()) {
			return;
		}

		// Pedestrian is on the same ground as the leader
		if (this.ped.ground != this.ped.group.leader.ground) {
			return;
		}

		Group group = this.ped.group;
		PedPosition result = this.scratchPoint;
		Ped follower = this.ped;

		result.x = group.leader.posX;
		result.y = group.leader.posY;

		if (group.formation != null) {
			PedPosition fp = group.offsets.get(follower);

			if (group.leader.velocity > 0) {
				group.offsetCos = group.leader.dirX / group.leader.velocity;
				group.offsetSin = group.leader.dirY / group.leader.velocity;
			}

			result.x = result.x + fp.x * group.offsetCos - fp.y * group.offsetSin;
			result.y = result.y + fp.x * group.offsetSin + fp.y * group.offsetCos;
		}

		goalX = result.x;
		goalY = result.y;

		addDrivingForce(0.7);
	}
	
	private static boolean shouldIgnoreNeighbour(Ped me, Ped neighbour) {				
		Group meG = me.getGroup();
		Group otherG = neighbour.getGroup();
		
		// Pedestrians without a group never count as the same group, even when the neighbour has
		// no group either.
		boolean groupsEqual = meG != null ? meG == otherG : false;
		
		PedestrianListener ml = me.model;
    	PedestrianListener onl = neighbour.model;
    	
    	// Same group and own GoTo under a service: an individual service keeps the neighbour;
    	// otherwise the neighbour is ignored only while this pedestrian is queued or assigned in
    	// the group service properties.
    	if (groupsEqual) {
    		if (ml instanceof PedCmdGoTo) {
    			// Service
    			PedServices s = (PedServices) OwnerLookup.findOwnerOfType((Agent) ml, PedServices.class);
    			
    			if (s != null) {
    				if (s.isIndividualService()) {
    					return false;
    				}
    				
    				PedServices.GroupServiceManager sc = s.getGroupServiceManager();
        			PedServices.GroupServiceManager.GroupServiceProperties prop = sc.getProperties(me);
        			
        			if (prop != null) {
        				// Pedestrian is queued for group or assigned to service
        				return prop.queueByPed.containsKey(me) || prop.serviceByPed.containsKey(me);
        			}
    			}
    		}
    	} else {
    		// Across groups, a neighbour waiting under a queue command is ignored.
    		if (onl instanceof PedCmdWait) {
        		PedCmdWait wa = (PedCmdWait) onl;
        		Agent owner = wa.getOwner();
        		
        		// Other pedestrian is queued
        		if (owner instanceof PedCmdQueue) {
        			return true;
        		}
        	}
    	}
    	
    	return false;
	}
	
	/**
	 * Same test as the queue check at the start of applyGoToForces.
	 */
	private static boolean isQueued(Ped me) {
		return me.pedArea != null && me.pedArea.throughputController.contains(me);
	}

	@AnyLogicInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public int[] getShapeGroupContent(int shapeIndex) {
		switch (shapeIndex) {
			case 0:
				return groupZeroContent;
			default:
				return super.getShapeGroupContent(shapeIndex);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public ShapeType getShapeType(int shapeIndex) {
		switch (shapeIndex) {
			case -1:
				return SHAPE_GROUP;
			case 0:
				return SHAPE_GROUP;
			default:
				return super.getShapeType(shapeIndex);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public Object getPersistentShape(int shapeIndex) {
		switch (shapeIndex) {
			case 0:
				return null;
			default:
				return super.getPersistentShape(shapeIndex);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public void drawModelElements(Panel panel, Graphics2D g, boolean publicOnly, boolean fullDraw) {
		// fullDraw is always passed on as true, whatever the caller gave.
		super.drawModelElements(panel, g, publicOnly, true);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public boolean onClickModelAt(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean fullDraw) {
		return super.onClickModelAt(panel, x, y, clickCount, publicOnly, true);
	}

	public PedAlgorithmSFM(Engine engine, Agent owner, AgentList<? extends PedAlgorithmSFM> population) {
		super(engine, owner, population);
		// The base structure is built here only when this class is the concrete class, so a
		// subclass can build its own.
		if (isTopLevelClass_xjal(PedAlgorithmSFM.class)) {
			instantiateBaseStructure_xjal();
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
	}

	@AnyLogicInternalCodegenAPI
	private static void onStructureInstantiated() {}

	/**
	 * Leaves every parameter at Java's zero or null until defaults or setParameter fill it in.
	 */
	public PedAlgorithmSFM() {}

	public PedAlgorithmSFM(double A, double B, double tau, double V_0, double U_0, double sigma, double R,
			double cos_phi, double C, double pdt, PedConfiguration pedConf, double V_0_waiting) {
		// Parameters are assigned directly, so no onChange is raised during construction.
		markParametersAreSet();
		this.A = A;
		this.B = B;
		this.tau = tau;
		this.V_0 = V_0;
		this.U_0 = U_0;
		this.sigma = sigma;
		this.R = R;
		this.cos_phi = cos_phi;
		this.C = C;
		this.pdt = pdt;
		this.pedConf = pedConf;
		this.V_0_waiting = V_0_waiting;
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public void create() {
		super.create();
		// scratchPoint must exist before any force step, since the geometry helpers write into it.
		initPlainVariables();
		setupInitialConditions_xjal(PedAlgorithmSFM.class);
		if (isTopLevelClass_xjal(PedAlgorithmSFM.class)) {
			onCreate();
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public void start() {
		super.start();
		if (isTopLevelClass_xjal(PedAlgorithmSFM.class)) {
			onStartup();
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public void onStartup() {
		super.onStartup();
		// Registers with the configuration, so pedConf must be set before startup; onDestroy
		// removes the registration again.
		pedConf.addAlgorithm(this);
	}

	@AnyLogicInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		initPlainVariables();
	}

	@AnyLogicInternalCodegenAPI
	private void initPlainVariables() {
		scratchPoint = new PedPosition();
	}

	/**
	 * Looks at the owner agent, not at the pedConf field, and returns null when the owner is of
	 * another type.
	 */
	public PedConfiguration get_PedConfiguration() {
		Agent owner = getOwner();
		if (owner instanceof PedConfiguration) {
			return (PedConfiguration) owner;
		}
		return null;
	}

	@Override
	public AgentList<? extends PedAlgorithmSFM> getPopulation() {
		return super.getPopulation();
	}

	@Override
	public List<? extends PedAlgorithmSFM> agentsInRange(double distance) {
		return super.agentsInRange(distance);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public void onDestroy() {
		pedConf.removeAlgorithm(this);
		super.onDestroy();
	}
}
