/*
 * Runs a composite pedestrian service block. admitPed stores the pedestrian's reverse flag and its
 * PedService, then hands it to the enter block; controller1 routes it to selectQueue, pedWait,
 * controller3 or exit. selectQueue calls sendToQueue, which places the pedestrian in a queue
 * block. Idle service blocks call feedService, which pulls the next pedestrian from a queue chosen
 * by servePedsFrom. For point services whose group behaviour is not plain individual service,
 * GroupServiceManager records each group's queue, service and readiness entries, and the
 * controller conditions read them; the static callbacks near the end connect the embedded blocks
 * to the private handlers.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentArrayList;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapeLine;
import com.xj.anylogic.engine.presentation.ShapePixel;
import com.xj.anylogic.engine.presentation.ShapeType;
import com.xj.anylogic.engine.presentation.TextAlignment;
import com.xj.anylogic.engine.presentation.UtilitiesColor;
import com.xj.anylogic.libraries.enterprise.Enter;
import com.xj.anylogic.libraries.enterprise.Entity;
import com.xj.anylogic.libraries.enterprise.Exit;
import com.xj.anylogic.libraries.enterprise.Hold;
import com.xj.anylogic.libraries.enterprise.SelectOutput;
import com.xj.anylogic.libraries.enterprise.SelectOutput5;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Model block that moves pedestrians through a set of queues to services, where they are delayed for the service time.
 */
public class PedServices<T extends Ped> extends com.xj.anylogic.libraries.pedestrian6.AgentBase {

	/**
	 * Source of a group's behaviour type. For Service, addPedToGroup uses
	 * owner.groupBehaviorInServices; for Group, it uses the group's own behavior.getType().
	 */
	public enum GroupBehaviorIsGivenBy {
		Service,
		Group
	}

	/**
	 * Aliases for the enum values. isIndividualService compares them by reference against
	 * groupBehaviorDefinedBy.
	 */
	public static final GroupBehaviorIsGivenBy GROUP_BEHAVIOR_DEFINED_BY_SERVICE = GroupBehaviorIsGivenBy.Service; 	
	public static final GroupBehaviorIsGivenBy GROUP_BEHAVIOR_DEFINED_BY_GROUP = GroupBehaviorIsGivenBy.Group; 
	
	/**
	 * Individual lets canServe pass every member on to the queues. WaitInArea and WaitInQueue hold
	 * a member back while another member of the group is queued or in service, and differ in where
	 * controller1 sends the member that is held back.
	 */
	public enum GroupBehaviorType {
		Individual,
		WaitInArea,
		WaitInQueue
	}

	public static final GroupBehaviorType GROUP_BEHAVIOR_INDIVIDUAL = GroupBehaviorType.Individual; 	
	public static final GroupBehaviorType GROUP_BEHAVIOR_WAIT_IN_AREA = GroupBehaviorType.WaitInArea; 
	public static final GroupBehaviorType GROUP_BEHAVIOR_WAIT_IN_QUEUE = GroupBehaviorType.WaitInQueue; 
	
	 /**
	  * Each member is cast to ShapeLine, and shape i of the group belongs to pedService.get(i).
	  * create() makes one service block per shape, so the count of shapes fixes the count of
	  * services.
	  */
	 public ShapeGroup services; 
	 /**
	  * Compared with PedCmdService.STOP_LEAVE and STOP_PASS_LEAVE. onFactStartup copies it into
	  * every service block; the default is 1.
	  */
	 public int serviceType; 
	 /**
	  * Passed to each service block in setupService and again by applyWaitForPedToExit whenever
	  * the setter changes it.
	  */
	 public boolean waitForPedToExit; 
	 /**
	  * Forward queue shapes. They occupy indices 0 to queues.size()-1 of pedQueue, and reverse
	  * queues follow after them.
	  */
	 public ShapeGroup queues; 
	/**
	 * Defines the mode of selecting queues by pedestrians.
	 * <p>The following modes are available:</p><ul>
	 * <li>{@link #QSM_SHORTEST_QUEUE} - the queue with the fewest pedestrians is chosen.</li>
	 * <li>{@link #QSM_CLOSEST} - the queue closest to the pedestrian is chosen.</li>
	 * <li>{@link #QSM_MANUAL} - the queue returned by {@link #chooseQueue(Ped, boolean)} is chosen.</li></ul>
	 */
	 public int queueChoicePolicy; 
	 /**
	  * One of the QPM_ constants; chooseQueueForService switches on it each time a service becomes
	  * idle.
	  */
	 public int servePedsFrom; 
	 /**
	  * When true, getClosestQueueForService scans the service's distance-sorted queue list for the
	  * first queue with someone waiting, instead of always taking the head of the list.
	  */
	 public boolean ServicePollsMultipleQueues; 
	 /**
	  * When true, getNumberQueues adds reverseQueues.size() queue blocks, and polling may
	  * alternate between a forward and a reverse queue.
	  */
	 public boolean enableReverse; 
	 /**
	  * Reverse queue shapes. Shape j of this group is used by pedQueue index queues.size()+j.
	  */
	 public ShapeGroup reverseQueues; 

	/**
	 * Specifies whether the pedestrian group will follow the behaviour defined in the Service or the Group they are in within this service.
	 */
	 public GroupBehaviorIsGivenBy groupBehaviorDefinedBy; 	

	/**
	 * Behaviour of pedestrian group in service, used only when group behaviour is defined by service.
	 */
	 public GroupBehaviorType groupBehaviorInServices; 

	/**
	 * Waiting area for group in services.
	 */
	 public PedArea waitingArea; 

    /**
     * Allows to change the service shapes at runtime.
     */
	public void set_services(ShapeGroup services) {
		// A call with the same reference returns before reassigning, so the shapes are not
		// reapplied and onChange is not fired.
		if(services==this.services)
			return;
		this.services = services;
		applyServiceShapes();
		onChange();
	}

    /**
     * Reapplies the current group unconditionally. There is no identity check and no onChange
     * call.
     */
    private void refreshServiceShapes() {
    	applyServiceShapes();
    }

	@AnyLogicInternalCodegenAPI
    private void applyServiceShapes() {
        // Walks pedService in population order and gives service idx the shape services.get(idx).
        // The group therefore needs at least as many shapes as there are service blocks.
        int idx = 0;
		for (PedCmdService service : pedService)
			service.set_serviceShape((ShapeLine)services.get(idx++));
    }

	/**
	 * Recovery delay of the pedestrian after the service; 0 by default.
	 */
	public double recoveryDelay(T ped) {
		// Reaches the service blocks through getRecoveryDelay and the serviceRecovery callback;
		// the base value is zero for every pedestrian.
		return 0;
	}

	/**
	 * Allows to change the service type at runtime.
	 */
    public void set_serviceType(int serviceType) {
		// Updates only this field. The per-service copies of the type are written in
		// onFactStartup.
		if (serviceType == this.serviceType)
			return;
		this.serviceType = serviceType;
		onChange();
	}

	private void onServiceTypeChanged() {
	}

	@AnyLogicInternalCodegenAPI
	private static void onStaticServiceType() {
		
	}

	 /**
	 * Service duration of the pedestrian; uniformly distributed between 2 and 3 seconds by default.
	 */
	public double delay(T ped) {
		// second() converts one second to model time units, so the result is a uniform draw from 2
		// s to 3 s.
		return uniform(2.0 * second(), 3.0 * second());
	}

    public void set_waitForPedToExit(boolean waitForPedToExit) {
		if(waitForPedToExit==this.waitForPedToExit)
			return;
		this.waitForPedToExit = waitForPedToExit;
		// Pushes the new flag to every existing service block before notifying the change.
		applyWaitForPedToExit();
		onChange();
	}

    private void refreshWaitForPedToExit() {
    	applyWaitForPedToExit();
    }

    @AnyLogicInternalCodegenAPI
    private void applyWaitForPedToExit() {
    	for(PedCmdService service : pedService)
    		service.set_waitForPedToExit(waitForPedToExit);
    }

    public void set_queues(ShapeGroup queues) {
		if (queues == this.queues)
			return;
		this.queues = queues;
		applyQueueShapes();
		onChange();
    }

    private void refreshQueues() {
		applyQueueShapes();
    }

    @AnyLogicInternalCodegenAPI
    private void applyQueueShapes() {
        // Assigns shapes in combined index order, with the post-increment advancing idx once per
        // queue. Example with 2 forward shapes and 1 reverse shape: queues 0 and 1 get forward
        // shapes 0 and 1, and queue 2 gets reverseQueues.get(2-2), which is reverse shape 0.
        int idx = 0;
        for (PedCmdQueue queue : pedQueue)
            queue.set_queueShape((Shape) (idx < queues.size() ? queues.get(idx++) : reverseQueues.get(idx++ - queues.size())));
    }

    public void set_queueChoicePolicy(int queueChoicePolicy) {
		if (queueChoicePolicy == this.queueChoicePolicy)
			return;
		this.queueChoicePolicy = queueChoicePolicy;
		onChange();
	}

	private void onQueueChoiceChanged() {
	}

	@AnyLogicInternalCodegenAPI
	private static void onStaticQueueChoice() {
		
	}

    /**
     * Chooses the queue for the pedestrian when the queue choice policy is {@link #QSM_MANUAL}.
     * <p>
     * The queue should be one of the shapes of <b>queues</b>, or of <b>reverseQueues</b> if <code>reverse</code> is set.
     * </p>
     */
	public Shape chooseQueue(T ped, boolean reverse) {
		// sendToQueue consults this only under QSM_MANUAL; the base version returns null for every
		// pedestrian.
		return null;
	}

    public void set_servePedsFrom(int servePedsFrom) {
		if(servePedsFrom==this.servePedsFrom)
			return;
		this.servePedsFrom = servePedsFrom;
		onChange();
	}

	private void onServePedsFromChanged() {
	}

	@AnyLogicInternalCodegenAPI
	private static void onStaticServePeds() {
		
	}

	public void set_ServicePollsMultipleQueues(boolean ServicePollsMultipleQueues) {
		if(ServicePollsMultipleQueues==this.ServicePollsMultipleQueues)
			return;
		this.ServicePollsMultipleQueues = ServicePollsMultipleQueues;
		onChange();
	}

	private void onPollsChanged() {
	}

	@AnyLogicInternalCodegenAPI
	private static void onStaticPolls() {
		
	}

 	 /**
	 * Defines the way how the service point selects the queue from which to fetch the next pedestrian for placement in its service area.
	 */
	public Shape serveQueue(Shape currentServiceShape) {
		// chooseQueueForService calls this only under QPM_MANUAL. A null result marks the service
		// shape and raises an error, and the base version returns null.
		return null;
	}

	public void set_enableReverse(boolean enableReverse) {
		if(enableReverse==this.enableReverse)
			return;
		this.enableReverse = enableReverse;
		onChange();
	}

	private void onReverseEnabledChanged() {
	}

	@AnyLogicInternalCodegenAPI
	private static void onStaticReverse() {
		
	}

 	/**
	 * Shape group to define pedestrian reverse queues.
	 */
	public void set_reverseQueues(ShapeGroup reverseQueues) {
		if(reverseQueues==this.reverseQueues)
			return;
		this.reverseQueues = reverseQueues;
		applyReverseQueueShapes();
		onChange();
	}

    private void refreshReverseQueues() {
		applyReverseQueueShapes();
    }

    @AnyLogicInternalCodegenAPI
    private void applyReverseQueueShapes() {
        // Uses the same combined mapping as applyQueueShapes, so forward and reverse shapes are
        // both reassigned whichever group changed.
        int idx = 0;
        for (PedCmdQueue queue : pedQueue)
            queue.set_queueShape((Shape) (idx < queues.size() ? queues.get(idx++) : reverseQueues.get(idx++ - queues.size())));
    }

	/**
	 * Reach tolerance for the service shape.
	 */
	 public double serviceReachTolerance(T ped) {
		// Returned to the service blocks through getReachTolerance for every pedestrian.
		return 0.1;
	}

 	/**
	 * Specifies whether the pedestrian group will follow the behaviour defined in the Service or the Group they are in.
	 */
	public void set_groupBehaviorDefinedBy(GroupBehaviorIsGivenBy groupBehaviorDefinedBy) {
		if(groupBehaviorDefinedBy==this.groupBehaviorDefinedBy)
			return;
		// Only later groups are affected. An existing group keeps the behaviorType captured when
		// its first member entered, and isIndividualService reads this field directly.
		this.groupBehaviorDefinedBy = groupBehaviorDefinedBy;
		onChange();
	}

	private void onGroupBehaviorChanged() {
	}

	@AnyLogicInternalCodegenAPI
	private static void onStaticGroupBehavior() {
		
	}

 	/**
	 * Behaviour of pedestrian group in service, used if group behaviour defined by service.
	 */
	public void set_groupBehaviorInServices(GroupBehaviorType groupBehaviorInServices) {
		if(groupBehaviorInServices==this.groupBehaviorInServices)
			return;
		this.groupBehaviorInServices = groupBehaviorInServices;
		onChange();
	}

	private void onGroupInServicesChanged() {
	}

	@AnyLogicInternalCodegenAPI
	private static void onStaticGroupInServices() {
		
	}

 	/**
	 * Waiting area for group in services.
	 */
	public void set_waitingArea(PedArea waitingArea) {
		if(waitingArea==this.waitingArea)
			return;
		this.waitingArea = waitingArea;
		onChange();
	}

	private void onWaitingAreaChanged() {
	}

	@AnyLogicInternalCodegenAPI
	private static void onStaticWaitingArea() {
		
	}

  
	@Override
	public void setParametersToDefaultValues() {
		// Writes each parameter straight from its default method after the base class has run. No
		// setter is called, so no shapes are reapplied and onChange is not fired.
		super.setParametersToDefaultValues();
		services = _services_DefaultValue_xjal();
		serviceType = _serviceType_DefaultValue_xjal();
		waitForPedToExit = _waitForPedToExit_DefaultValue_xjal();
		queues = _queues_DefaultValue_xjal();
		queueChoicePolicy = _queueChoicePolicy_DefaultValue_xjal();
		servePedsFrom = _servePedsFrom_DefaultValue_xjal();
		ServicePollsMultipleQueues = _ServicePollsMultipleQueues_DefaultValue_xjal();
		enableReverse = _enableReverse_DefaultValue_xjal();
		reverseQueues = _reverseQueues_DefaultValue_xjal();
		groupBehaviorDefinedBy = _groupBehaviorDefinedBy_DefaultValue_xjal();
		groupBehaviorInServices = _groupBehaviorInServices_DefaultValue_xjal();
		waitingArea = _waitingArea_DefaultValue_xjal();
	}

	
	@Override
	public boolean setParameter(String name, Object value, boolean forPresentation) {
		// When forPresentation is true, each parameter goes through its set_ method, which applies
		// shapes and fires onChange; otherwise the field is written directly. Numeric values
		// accept any Number narrowed by intValue. Booleans, shape groups and enums are cast, so a
		// value of another type throws ClassCastException. Names not matched here fall through to
		// the base class.
		if ("services".equals(name)) { 
			if (forPresentation) {
				set_services((ShapeGroup) value);
			} else { 
				services = (ShapeGroup) value;
			}
			return true;
		} 
		if ("serviceType".equals(name)) { 
			if (forPresentation) {
				set_serviceType(((Number) value).intValue());
			} else { 
				serviceType = ((Number) value).intValue();
			}
			return true;
		} 
		if ("waitForPedToExit".equals(name)) { 
			if (forPresentation) {
				set_waitForPedToExit((Boolean) value);
			} else { 
				waitForPedToExit = (Boolean) value;
			}
			return true;
		} 
		if ("queues".equals(name)) { 
			if (forPresentation) {
				set_queues((ShapeGroup) value);
			} else { 
				queues = (ShapeGroup) value;
			}
			return true;
		} 
		if ("queueChoicePolicy".equals(name)) { 
			if (forPresentation) {
				set_queueChoicePolicy(((Number) value).intValue());
			} else { 
				queueChoicePolicy = ((Number) value).intValue();
			}
			return true;
		} 
		if ("servePedsFrom".equals(name)) { 
			if (forPresentation) {
				set_servePedsFrom(((Number) value).intValue());
			} else { 
				servePedsFrom = ((Number) value).intValue();
			}
			return true;
		} 
		if ("ServicePollsMultipleQueues".equals(name)) { 
			if (forPresentation) {
				set_ServicePollsMultipleQueues((Boolean) value);
			} else { 
				ServicePollsMultipleQueues = (Boolean) value;
			}
			return true;
		} 
		if ("enableReverse".equals(name)) { 
			if (forPresentation) {
				set_enableReverse((Boolean) value);
			} else { 
				enableReverse = (Boolean) value;
			}
			return true;
		} 
		if ("reverseQueues".equals(name)) { 
			if (forPresentation) {
				set_reverseQueues((ShapeGroup) value);
			} else { 
				reverseQueues = (ShapeGroup) value;
			}
			return true;
		} 
		if ("groupBehaviorDefinedBy".equals(name)) { 
			if (forPresentation) {
				set_groupBehaviorDefinedBy((GroupBehaviorIsGivenBy) value);
			} else { 
				groupBehaviorDefinedBy = (GroupBehaviorIsGivenBy) value;
			}
			return true;
		} 
		if ("groupBehaviorInServices".equals(name)) { 
			if (forPresentation) {
				set_groupBehaviorInServices((GroupBehaviorType) value);
			} else { 
				groupBehaviorInServices = (GroupBehaviorType) value;
			}
			return true;
		} 
		if ("waitingArea".equals(name)) { 
			if (forPresentation) {
				set_waitingArea((PedArea) value);
			} else { 
				waitingArea = (PedArea) value;
			}
			return true;
		} 
		return super.setParameter(name, value, forPresentation);
	}

	/** {@inheritDoc} */
	@Override
	public String getNameOf(Agent a) {
		// Matches by reference, so only the exact embedded block instances get these names.
		if(a==exit) return "exit";
		if(a==hold) return "hold";
		if(a==exitCCL) return "exitCCL";
		if(a==pedWait) return "pedWait";
		if(a==enter) return "enter";
		if(a==selectQueue) return "selectQueue";
		if(a==controller1) return "controller1";
		if(a==controller2) return "controller2";
		if(a==controller3) return "controller3";
		if(a==pedGoTo) return "pedGoTo";
		return super.getNameOf(a);
	}
	/** {@inheritDoc} */
	@Override
	public String getNameOf(AgentList<?> population) {
		if(population==pedQueue) return "pedQueue";
		if(population==pedService) return "pedService";
		return super.getNameOf(population);
	}

	 /**
	  * Terminal exit. It receives pedestrians from pedWait.out, controller1.out3, controller2.outF
	  * and controller3.outF, and its callback runs onPedExit.
	  */
	 public Exit<T> exit; 
	 /**
	  * Receives the out port of every queue block; create() builds it initially blocked.
	  */
	 public Hold<Entity> hold; 
	 /**
	  * Cancellation exit fed by pedWait.ccl and by every queue's and service's ccl port; its
	  * callback runs onPedCancel.
	  */
	 public Exit<T> exitCCL; 
	 /**
	  * Waiting block in G_MANUAL mode whose delay starts on a manual call. markReady releases a
	  * whole group at once.
	  */
	 public PedWait<T> pedWait; 
	 /**
	  * Entry point used by admitPed; its callback runs onEnter before controller1 routes the
	  * pedestrian.
	  */
	 public Enter<T> enter; 
	 /**
	  * Exit block whose callback calls sendToQueue, which hands the pedestrian to the chosen queue
	  * block.
	  */
	 public Exit<T> selectQueue; 
	 public SelectOutput5<T> controller1; 
	 public SelectOutput<T> controller2; 
	 public SelectOutput<T> controller3; 
	 public PedGoTo<T> pedGoTo; 


	/**
	 * Population of queue blocks. Its setup and create hooks pass the element's index to
	 * setupQueue and forward to wireQueue.
	 */
	public class _pedQueue_Class extends AgentArrayList<PedCmdQueue<T>> {
		
		/** {@inheritDoc} */
		_pedQueue_Class(Agent agent) {
			super(agent);
		}
		/** {@inheritDoc} */
		@Override
		@AnyLogicInternalCodegenAPI
		public void callSetupParameters(PedCmdQueue<T> pedQueue, int indexIndicatingInitialization) {
			setupQueue(pedQueue, indexIndicatingInitialization);
		}
		/** {@inheritDoc} */
		@Override
		@AnyLogicInternalCodegenAPI
		public void callCreate(PedCmdQueue<T> pedQueue, int indexIndicatingInitialization) {
			wireQueue(pedQueue);
		}
		
		@AnyLogicInternalCodegenAPI
		private static final long serialVersionUID = 3029386625983547241L;
	}
	public _pedQueue_Class pedQueue = new _pedQueue_Class(this);

	/**
	 * Population of service blocks, forwarding its hooks to setupService and wireService.
	 */
	public class _pedService_Class extends AgentArrayList<PedCmdService<T>> {
		
		/** {@inheritDoc} */
		_pedService_Class(Agent agent) {
			super(agent);
		}
		/** {@inheritDoc} */
		@Override
		@AnyLogicInternalCodegenAPI
		public void callSetupParameters(PedCmdService<T> pedService, int indexIndicatingInitialization) {
			setupService(pedService, indexIndicatingInitialization);
		}
		/** {@inheritDoc} */
		@Override
		@AnyLogicInternalCodegenAPI
		public void callCreate(PedCmdService<T> pedService, int indexIndicatingInitialization) {
			wireService(pedService);
		}
		
		@AnyLogicInternalCodegenAPI
		private static final long serialVersionUID = 3029386625983547245L;
	}
	public _pedService_Class pedService = new _pedService_Class(this);

	/**
	 * Maps each admitted pedestrian to the PedService given to admitPed. Begin and end of service
	 * are reported to that object, onPedExit and onPedCancel remove the entry, and size() counts
	 * the entries.
	 */
	Map<T, PedService> servicesByPed;

	/**
	 * Map of lists of queues sorted by ascending distance to the service shape.
	 */
	private Map<Shape, ArrayList<PedCmdQueue>> queueListsByShape;

	/**
	 * Keeps one GroupServiceProperties per group that has a member inside this block. The entry is
	 * created on the first member's entry and dropped when the last member is removed. The queue,
	 * service and wait handlers write per-member entries, and the controller conditions read them
	 * back. The handlers only call it when isIndividualService is false.
	 */
	protected static class GroupServiceManager<T extends Ped> implements Serializable {
		private static final long serialVersionUID = 1L;
		private PedServices<T> owner;
		private Map<Group, GroupServiceProperties<T>> propertiesByGroup;
		
		protected GroupServiceManager(PedServices<T> owner) {
			this.owner = owner;
			propertiesByGroup = new HashMap<Group, GroupServiceProperties<T>>();
		}
		
		@SuppressWarnings("unchecked")
		public GroupServiceProperties<T> getProperties(T p) {
			// Returns null for a null pedestrian, for a pedestrian without a group, or for a group
			// with no entry. Callers treat null as "not a tracked group".
			if (p == null) return null;
			Group group = p.getGroup();
			return getProperties(group);
		}
		
		public GroupServiceProperties<T> getProperties(Group group) {
			if (group == null) return null;
			return propertiesByGroup.get(group);
		}
		
		protected final void addPedToGroup(T ped) {
			// Pedestrians without a group are not tracked. A new entry fixes the group's
			// behaviorType once. For example, with behaviour defined by Service and
			// groupBehaviorInServices WaitInArea, every later member shares WaitInArea even if the
			// settings change afterwards.
			final Group group = ped.getGroup();
			if (group == null)
				return;
			
			GroupServiceProperties<T> groupProperties = getProperties(group);
			
			if (groupProperties == null) {
				GroupBehaviorType behaviorType = null;
				
				switch (owner.groupBehaviorDefinedBy) {
				case Service:
					behaviorType = owner.groupBehaviorInServices;
					break;
				case Group:
					behaviorType = group.behavior.getType();
					break;
				}
				
				groupProperties = new GroupServiceProperties<T>(behaviorType);
				propertiesByGroup.put(group, groupProperties);
			}
			groupProperties.members.add(ped);
		}
		
		@SuppressWarnings("unchecked")
		protected final void removePedFromGroup(T ped) {
			final Group group = ped.getGroup();
			if (group == null)
				return;
			
			GroupServiceProperties<T> groupProperties = getProperties(group);
			if (groupProperties == null)
				return;
			
			// Clears the member from all four per-member collections, so it no longer counts as
			// queued, in service or waiting.
			groupProperties.members.remove(ped);
			groupProperties.queueByPed.remove(ped);
			groupProperties.serviceByPed.remove(ped);
			groupProperties.readyByPed.remove(ped);
			
			// Remove group if empty
			if (groupProperties.members.isEmpty()) {
				// The entry leaves the map before releaseAll nulls its collections, so a later
				// getProperties for this group returns null instead of the emptied object.
				propertiesByGroup.remove(group);
				// Release objects (just in case) for gc
				groupProperties.releaseAll();
			}
		}
		
		/**
		 * A non-empty queueByPed makes canServe return false and isAreaBusy return true for
		 * grouped modes, which holds the other members back.
		 */
		protected final void assignQueue(PedCmdQueue queue, T ped) {
			GroupServiceProperties<T> groupProperties = getProperties(ped);
			if (groupProperties == null)
				return;
			groupProperties.queueByPed.put(ped, queue);
		}
		
		/**
		 * Called when a member leaves its queue normally.
		 */
		protected final void releaseQueue(T ped) {
			GroupServiceProperties<T> groupProperties = getProperties(ped);
			if (groupProperties == null)
				return;
			groupProperties.queueByPed.remove(ped);
		}
		
		/**
		 * Called when a member's queue reports a cancel.
		 */
		protected final void dropQueue(T ped) {
			GroupServiceProperties<T> groupProperties = getProperties(ped);
			if (groupProperties == null)
				return;
			groupProperties.queueByPed.remove(ped);
		}
		
		/**
		 * Recorded when a member enters a service block, and kept until the service reports exit
		 * or cancel.
		 */
		protected final void assignService(PedCmdService service, T ped) {
			GroupServiceProperties<T> groupProperties = getProperties(ped);
			if (groupProperties == null)
				return;
			groupProperties.serviceByPed.put(ped, service);
		}
		
		/**
		 * Called through the serviceExit callback. It marks the group as having a serving service
		 * and drops the member's pending service entry.
		 */
		protected final void startService(PedCmdService service, T ped) {
			GroupServiceProperties<T> groupProperties = getProperties(ped);
			if (groupProperties == null)
				return;
			groupProperties.servingService = service;
			groupProperties.serviceByPed.remove(ped);
		}
		
		/**
		 * Called through the serviceCancel callback.
		 */
		protected final void endService(T ped) {
			GroupServiceProperties<T> groupProperties = getProperties(ped);
			if (groupProperties == null)
				return;
			groupProperties.serviceByPed.remove(ped);
		}
		
		/**
		 * Adds the member to readyByPed as not ready, so it counts toward the group size check in
		 * markReady while blocking the release.
		 */
		protected final void markNotReady(T ped) {
			GroupServiceProperties<T> groupProperties = getProperties(ped);
			if (groupProperties == null)
				return;
			groupProperties.readyByPed.put(ped, false);
		}
		
		protected final void markReady(PedWait wait, T ped) {
			GroupServiceProperties<T> groupProperties = getProperties(ped);
			if (groupProperties == null)
				return;
			// A group is released only when readyByPed has an entry for every group member and all
			// of them are true.
			groupProperties.readyByPed.put(ped, true);
			
			final Group group = ped.getGroup();
			// Example: a group of 3 with two entries returns here. When the third member becomes
			// ready the sizes match, and the loop below checks every flag.
			if (group.size() != groupProperties.readyByPed.size())
				return;
			
			for (Boolean ready : groupProperties.readyByPed.values())
				if (!ready)
					return;
			
			// Now all is ready; freed as a zero-length delay, since the last member is still
			// entering the wait
			Set<Ped> peds = new LinkedHashSet<Ped>(groupProperties.readyByPed.keySet());
			// Iterates a copy of the keys, so changes to readyByPed made while each member's zero
			// delay is scheduled do not disturb the loop.
			for (Ped p : peds)
				wait.create_DelayEvent(0, p);
			
			return;
		}
		
		/**
		 * Called on wait exit; the member drops out of the readiness count entirely instead of
		 * staying as ready.
		 */
		protected final void unmarkReady(T ped) {
			GroupServiceProperties<T> groupProperties = getProperties(ped);
			if (groupProperties == null)
				return;
			groupProperties.readyByPed.remove(ped);
		}
		
		/**
		 * Called on wait cancel, with the same effect as unmarkReady.
		 */
		protected final void unmarkWait(T ped) {
			GroupServiceProperties<T> groupProperties = getProperties(ped);
			if (groupProperties == null)
				return;
			groupProperties.readyByPed.remove(ped);
		}
		
		protected final boolean canServe(T ped) {
			GroupServiceProperties<T> groupProperties = getProperties(ped);
			if (groupProperties == null)
				return false;
			
			// In Individual mode every member passes. In both grouped modes a member passes only
			// when no service is serving the group and no member is queued or in service. The
			// first member of a fresh group therefore passes, and the next ones are held while it
			// is queued.
			switch (groupProperties.behaviorType) {
			case Individual:
				return true;
			case WaitInArea:
					if (
							groupProperties.servingService == null &&
							groupProperties.queueByPed.isEmpty() &&
							groupProperties.serviceByPed.isEmpty()
							)
						return true;
				break;
			case WaitInQueue:
				if (
						groupProperties.servingService == null &&
						groupProperties.queueByPed.isEmpty() &&
						groupProperties.serviceByPed.isEmpty()
						)
					return true;
				break;
			}
			
			return false;
		}

		private boolean isAreaBusy(T ped) {
			GroupServiceProperties<T> groupProperties = getProperties(ped);
			if (groupProperties == null) return false;
			
			// True only for WaitInArea while some member is queued, in service, or a serving
			// service is set; controller1 then sends the member to pedWait.
			switch (groupProperties.behaviorType) {
			case Individual:
				break;
			case WaitInArea:
					if (
							!(groupProperties.servingService == null &&
							groupProperties.queueByPed.isEmpty() &&
							groupProperties.serviceByPed.isEmpty())
							)
						return true;
				break;
			case WaitInQueue:
					break;
			}
			
			return false;
		}

		private boolean shouldWaitInQueue(T ped) {
			GroupServiceProperties<T> groupProperties = getProperties(ped);
			if (groupProperties == null) return false;
			
			// True only for WaitInQueue groups larger than one where no service is serving yet and
			// some member is queued or in service; controller1 then sends the member on to
			// controller3 and pedGoTo.
			switch (groupProperties.behaviorType) {
			case Individual:
				break;
			case WaitInArea:
				return false;
			case WaitInQueue:
					if (
							groupProperties.servingService == null
							&&
							!(groupProperties.queueByPed.isEmpty() &&
							groupProperties.serviceByPed.isEmpty())
							)
						if (ped.getGroup().size() > 1) return true;
				return false;
			}
			
			return false;
		}

		private boolean isServing(T ped) {
			GroupServiceProperties<T> groupProperties = getProperties(ped);
			if (groupProperties == null) return false;
			
			// True only for WaitInQueue once a service is serving the group; controller1 then
			// sends the member straight to exit.
			switch (groupProperties.behaviorType) {
			case Individual:
				break;
			case WaitInArea:
				return false;
			case WaitInQueue:
					if (
							groupProperties.servingService != null
							)
						return true;
				break;
			}
			
			return false;
		}
		
		protected final boolean canWaitInArea(T ped) {
			GroupServiceProperties<T> groupProperties = getProperties(ped);
			if (groupProperties == null) return false;
			
			// Used by controller2 after service. WaitInArea groups with more than one member go to
			// pedWait, and everyone else goes to exit.
			switch (groupProperties.behaviorType) {
			case Individual:
				break;
			case WaitInArea:
					if (ped.getGroup().size() > 1) return true;
				break;
			}
			
			return false;
		}

		public boolean controller3_condition(T ped) {
			GroupServiceProperties<T> groupProperties = getProperties(ped);
			// True while no service is serving the group; controller3 then sends the member to
			// pedGoTo, otherwise to exit.
			return groupProperties.servingService==null;
		}
		
		/**
		 * Per-group state. The members set holds who is inside, the three maps hold per-member
		 * queue, service and readiness entries, servingService holds the service that reported the
		 * group's exit, and behaviorType is fixed at creation.
		 */
		protected static class GroupServiceProperties<T extends Ped> implements Serializable {
			private static final long serialVersionUID = 1L;
			protected PedCmdService servingService = null;
			protected Set<T> members = new HashSet<T>();
			protected Map<T, PedCmdQueue> queueByPed = new HashMap<T, PedCmdQueue>();
			protected Map<T, PedCmdService> serviceByPed = new HashMap<T, PedCmdService>();
			protected Map<T, Boolean> readyByPed = new HashMap<T, Boolean>();
			protected GroupBehaviorType behaviorType;
			
			protected GroupServiceProperties(GroupBehaviorType behaviorType) {
				this.behaviorType = behaviorType;
			}
			
			/**
			 * Empties each collection and then drops the references, leaving the object unusable
			 * once its group has been removed from the map.
			 */
			protected final void releaseAll() {
				members.clear();
				queueByPed.clear();
				serviceByPed.clear();
				readyByPed.clear();
				servingService = null;
				members = null;
				queueByPed = null;
				serviceByPed = null;
				readyByPed = null;
			}
		}
	}
	
	/**
	 * Holds the reverse flag passed to admitPed; sendToQueue reads it to search reverseQueues
	 * instead of queues.
	 */
	protected static class PedProperties implements Serializable {
		private static final long serialVersionUID = 1L;
		private boolean reverse;
		
		protected final void setReverse(boolean value) {
			reverse = value;
		}
		
		protected final boolean getReverse() {
			return reverse;
		}
	}

	/**
	 * Created in initPlainVariables, so it exists only after create() or setupPlainVariables_xjal.
	 */
	GroupServiceManager<T> groupManager;
	
	/**
	 * One entry per admitted pedestrian, written by admitPed and removed on exit or cancel.
	 */
	Map<T, PedProperties> pedProperties;

	/**
	 * Pixel targets made for pedGoTo walks, kept so that removePedPixel can unregister their ties.
	 */
	Map<Ped, Shape> pedPixels;

	/**
	 * Queue choice modes for arriving pedestrians, read by sendToQueue.
	 */
	public static final int QSM_SHORTEST_QUEUE = 0;	 
	public static final int QSM_CLOSEST = 1; 
	public static final int QSM_MANUAL = 2; 
	/**
	 * Queue polling modes for idle services, read by chooseQueueForService.
	 */
	public static final int QPM_LONGEST_QUEUE = 0; 
	public static final int QPM_CLOSEST_QUEUE = 1; 
	public static final int QPM_MANUAL = 2; 
	// Initializes fields
	@AnyLogicInternalCodegenAPI
	private void initPlainVariables() {
		// Initializing collections
		servicesByPed = new HashMap<T, PedService>();
		// Filled in onFactStartup with one distance-sorted queue list per service shape. Making
		// new maps here discards any earlier contents.
		queueListsByShape = new HashMap<Shape, ArrayList<PedCmdQueue>>();
		groupManager = new GroupServiceManager<T>(this);
		pedProperties = new HashMap<T, PedProperties>();
		pedPixels = new HashMap<Ped, Shape>();
	}
	
	
	
	@AnyLogicInternalCodegenAPI
	public ShapeGroup _services_DefaultValue_xjal() {
		return null;
	}

	@AnyLogicInternalCodegenAPI
	public int _serviceType_DefaultValue_xjal() {
		return 1;
	}

	@AnyLogicInternalCodegenAPI
	public boolean _waitForPedToExit_DefaultValue_xjal() {
		return false;
	}

	@AnyLogicInternalCodegenAPI
	public ShapeGroup _queues_DefaultValue_xjal() {
		return null;
	}

	@AnyLogicInternalCodegenAPI
	public int _queueChoicePolicy_DefaultValue_xjal() {
		return QSM_SHORTEST_QUEUE;
	}

	@AnyLogicInternalCodegenAPI
	public int _servePedsFrom_DefaultValue_xjal() {
		return QPM_CLOSEST_QUEUE;
	}

	@AnyLogicInternalCodegenAPI
	public boolean _ServicePollsMultipleQueues_DefaultValue_xjal() {
		return false;
	}

	@AnyLogicInternalCodegenAPI
	public boolean _enableReverse_DefaultValue_xjal() {
		return false;
	}

	@AnyLogicInternalCodegenAPI
	public ShapeGroup _reverseQueues_DefaultValue_xjal() {
		return null;
	}

	@AnyLogicInternalCodegenAPI
	public GroupBehaviorIsGivenBy _groupBehaviorDefinedBy_DefaultValue_xjal() {
		// Together with the Individual default below, this makes isIndividualService true, so by
		// default the group manager is never consulted.
		return GROUP_BEHAVIOR_DEFINED_BY_SERVICE;
	}

	@AnyLogicInternalCodegenAPI
	public GroupBehaviorType _groupBehaviorInServices_DefaultValue_xjal() {
		return GROUP_BEHAVIOR_INDIVIDUAL;
	}

	@AnyLogicInternalCodegenAPI
	public PedArea _waitingArea_DefaultValue_xjal() {
		return null;
	}

	private static void onStaticExitStation() {
		
	}

	private void setupQueue(PedCmdQueue<T> pedQueue, int indexIndicatingInitialization) {
		pedQueue.type = pedQueue._type_DefaultValue_xjal();
		pedQueue.capacity = pedQueue._capacity_DefaultValue_xjal();
		// Uses the same combined index as applyQueueShapes. With 3 forward shapes, index 4 takes
		// reverseQueues.get(1).
		pedQueue.queueShape = indexIndicatingInitialization<queues.size() ? (Shape) queues.get(indexIndicatingInitialization) : (Shape) reverseQueues.get(indexIndicatingInitialization-queues.size());
		pedQueue.areaShape = pedQueue._areaShape_DefaultValue_xjal();
	}

	/**
	 * In create() this runs after setupQueue, so the queue's shape is assigned before the block is
	 * created and its ports are connected.
	 */
	private void wireQueue(PedCmdQueue<T> pedQueue) {
		pedQueue.create();
		hold.in.connect(pedQueue.out);
		exitCCL.in.connect(pedQueue.ccl);
	}

	private void setupService(PedCmdService<T> pedService, int indexIndicatingInitialization) {
		pedService.type = pedService._type_DefaultValue_xjal();
		// The type set here is the block's default. onFactStartup later overwrites it with
		// serviceType.
		pedService.serviceShape = (ShapeLine)services.get(indexIndicatingInitialization);
		pedService.waitForPedToExit = waitForPedToExit;
	}

	private void wireService(PedCmdService<T> pedService) {
		pedService.create();
		exitCCL.in.connect(pedService.ccl);
		controller2.in.connect(pedService.out);
	}

	private PedCmdQueue<T> createQueue(int indexIndicatingInitialization) {
		// Constructs the queue block with its index and adds it to the population. Parameters and
		// ports are set later, in the loop at the end of create().
		PedCmdQueueBlock pedQueue = new PedCmdQueueBlock(this, getEngine(), this, this.pedQueue, indexIndicatingInitialization);
		this.pedQueue._add(pedQueue);
		return pedQueue;
	}

	private PedCmdService<T> createService(int indexIndicatingInitialization) {
		PedCmdServiceBlock pedService = new PedCmdServiceBlock(this, getEngine(), this, this.pedService, indexIndicatingInitialization);
		this.pedService._add(pedService);
		return pedService;
	}

    private Exit<T> newExitStation() {
    	return new PedExitAltBlock(this, getEngine(), this, null);
    }

	private static void createExitStation(Exit exit) {
		exit.create();
	}

	/**
	 * Applies the same hold settings that create() applies inline, including the initial blocked
	 * state.
	 */
	private static void setupHold(Hold<Entity> hold) {
		hold.mode = hold._mode_DefaultValue_xjal();
		hold.nEntitiesForSelfBlock = hold._nEntitiesForSelfBlock_DefaultValue_xjal();
		hold.initiallyBlocked = true;
	}

	private static void createHold(Hold<Entity> hold) {
		hold.create();
	}

    private Hold<Entity> newHold() {
    	return new PedHoldBlock(this, getEngine(), this, null);
    }

	private static void onStaticExitCCL() {
		
	}

	private static void createCclExit(Exit exit) {
		exit.create();
	}

    private Exit<T> newCclExit() {
    	return new PedExitLateBlock(this, getEngine(), this, null);
    }

	private static void setupPedWait(PedWait pedWait) {
		pedWait.waitingLocationMode = pedWait._waitingLocationMode_DefaultValue_xjal();
		pedWait.useAttractors = pedWait._useAttractors_DefaultValue_xjal();
		// Manual type and manual delay start leave the release to markReady's zero delay events.
		pedWait.type = PedWait.G_MANUAL;
		pedWait.delayStartsWhen = PedWait.SINCE_MANUAL_CALL;
		pedWait.waitPointReachTolerance = 4;
	}

	private static void createPedWait(PedWait pedWait) {
		pedWait.create();
	}

    private PedWait<T> newPedWait() {
    	return new PedWaitBlock(this, getEngine(), this, null);
    }

	/**
	 * Receives agents to be processed in this module.
	 */
    private Enter<T> newEnter() {
    	return new PedEnterBlock(this, getEngine(), this, null);
    }

	private static void onStaticEnter() {
		
	}

	private static void createEnter(Enter enter) {
		enter.create();
	}

	private static void onStaticSelectQueue() {
		
	}

	private static void createSelectQueue(Exit exit) {
		exit.create();
	}

    private Exit<T> newSelectQueue() {
    	return new PedExitBlock(this, getEngine(), this, null);
    }

	private static void setupController1(SelectOutput5 controller1) {
		controller1.useConditions = true;
	}

	private static void createController1(SelectOutput5 controller1) {
		controller1.create();
	}

    private SelectOutput5<T> newController1() {
    	return new PedSelectOutput5Block(this, getEngine(), this, null);
    }

	private static void setupController2(SelectOutput controller2) {
		controller2.conditionIsProbabilistic = false;
	}

	private static void createController2(SelectOutput controller2) {
		controller2.create();
	}

    private SelectOutput<T> newController2() {
    	return new PedSelectOutputTrueBlock(this, getEngine(), this, null);
    }

	private static void setupController3(SelectOutput controller3) {
		controller3.conditionIsProbabilistic = false;
	}

	private static void createController3(SelectOutput controller3) {
		controller3.create();
	}

    private SelectOutput<T> newController3() {
    	return new PedSelectOutputBlock(this, getEngine(), this, null);
    }

    private PedGoTo<T> newPedGoTo() {
    	return new PedGoToBlock(this, getEngine(), this, null);
    }

	private static void setupPedGoTo(PedGoTo pedGoTo) {
		pedGoTo.pathChoice = pedGoTo._pathChoice_DefaultValue_xjal();
		// The walk counts as arrived within 2 units of the target pixel.
		pedGoTo.targetReachTolerance = 2;
		pedGoTo.blockingDetectionTimeout = pedGoTo._blockingDetectionTimeout_DefaultValue_xjal();
	}

	private static void createPedGoTo(PedGoTo pedGoTo) {
		pedGoTo.create();
	}

	/**
	 * Each group hook below is skipped in individual mode, so groupManager stays empty there.
	 */
	private void onQueueEnter(PedCmdQueue<T> eventSource, T ped) {
		if (!isIndividualService())
			groupManager.assignQueue(eventSource, ped);
	}

	private void onQueueExit(PedCmdQueue<T> eventSource, T ped) {
		if (!isIndividualService())
			groupManager.releaseQueue(ped);
	}

	/**
	 * Triggered when a queue reports a pedestrian at its exit; every service block is pinged, not
	 * just the one that polls that queue.
	 */
	private void pingServices() {
		for (PedCmdService service : pedService) 
			service.ping();
	}

	private void onQueueCancel(PedCmdQueue<T> eventSource, T ped) {
		if (!isIndividualService())
			groupManager.dropQueue(ped);
	}

	private double getServiceDelay(T ped) {
		return delay(ped);
	}

	private double getRecoveryDelay(T ped) {
		return recoveryDelay(ped);
	}

	private void onPedEnterService(PedCmdService<T> eventSource, T ped) {
		if (!isIndividualService())
			groupManager.assignService(eventSource, ped);
	}

	private void onServiceBegin(PedCmdService<T> eventSource, T ped) {
		// Pedestrians without a recorded PedService are skipped; otherwise it receives the service
		// block's shape along with the pedestrian.
		PedService current = servicesByPed.get(ped);
		if (current != null)
			current.onBeginService(eventSource.serviceShape, ped);
	}

	private void onServiceEnd(PedCmdService<T> eventSource, T ped) {
		PedService current = servicesByPed.get(ped);
		if (current != null)
			current.onEndService(eventSource.serviceShape, ped);
	}

	private void onServiceStarted(PedCmdService<T> eventSource, T ped) {
		if (!isIndividualService())
			groupManager.startService(eventSource, ped);
	}

	private void onServiceReleased(PedCmdService<T> eventSource, T ped) {
		if (!isIndividualService())
			groupManager.endService(ped);
	}

	/**
	 * Gives the service with the given index the next pedestrian from the queue it polls.
	 */
	private void feedService(int index) {
		// Called when service index becomes idle. The queue comes from the servePedsFrom policy,
		// and its fetched pedestrian is handed to the service.
		PedCmdService<T> service = pedService.get(index);
		service.take(chooseQueueForService(service).fetch());
	}

	private boolean isPedAtServiceStart(T ped, int index) {
		PedCmdService<T> service = pedService.get(index);
		// Returns true unless a STOP_PASS_LEAVE service finds the pedestrian strictly nearer its
		// end point, so every other service type always reports the start.
		return !isCloserToServiceEnd(service, ped);
	}

    private double getReachTolerance(T ped) {
    	return serviceReachTolerance(ped);
    }

	private void onPedExit(T ped) {
		// Removes and notifies the pedestrian's PedService first, then drops its properties and,
		// in group mode, its group membership.
		servicesByPed.remove(ped).exitPed(ped);
		pedProperties.remove(ped);
		if (!isIndividualService())
			groupManager.removePedFromGroup(ped);
	}

	private void onPedCancel(T ped) {
		// Same cleanup order as onPedExit, but the PedService is told of a cancel.
		servicesByPed.remove(ped).cancelPed(ped);
		pedProperties.remove(ped);
		if (!isIndividualService())
			groupManager.removePedFromGroup(ped);
	}

	private PedArea getWaitArea() {
		return waitingArea;
	}

	private void onWaitEnter(PedWait<T> eventSource, T ped) {
		if (!isIndividualService())
			groupManager.markNotReady(ped);
	}

	private void onWaitExit(PedWait<T> eventSource, T ped) {
		if (!isIndividualService())
			groupManager.unmarkReady(ped);
	}

	private void onWaitCancel(PedWait<T> eventSource, T ped) {
		if (!isIndividualService())
			groupManager.unmarkWait(ped);
	}

	private void onEnter(T ped) {
		if (!isIndividualService())
			groupManager.addPedToGroup(ped);
	}

	/**
	 * Sends the pedestrian to the queue chosen by the queue choice policy.
	 */
	private void sendToQueue(T ped) {
		// The reverse flag stored by admitPed picks whether forward or reverse shapes are
		// searched. Any other policy value raises an error.
		Shape shape = null;
		PedProperties pedProps = pedProperties.get(ped);
		switch (queueChoicePolicy) {
		case QSM_SHORTEST_QUEUE:
			shape = getShortestQueueForPed(ped, pedProps.getReverse());
			break;
		case QSM_CLOSEST:
			shape = getClosestQueueForPed(ped, pedProps.getReverse());
			break;
		case QSM_MANUAL:
			shape = chooseQueue(ped, pedProps.getReverse());
			break;
		default:
			error("Queue selection mode is invalid: " + queueChoicePolicy);
			break;
		}
		// Converts the shape to a pedQueue index: its position in queues, or else queues.size()
		// plus its position in reverseQueues. Example with 3 forward shapes: reverse shape 1 maps
		// to queue 4.
		int index = queues.getShapes().indexOf(shape);
		if (index < 0)
			index = queues.getShapes().size() + reverseQueues.getShapes().indexOf(shape);
		pedQueue.get(index).take(ped);
	}

	public PedCmdQueue<T> chooseQueueForService(PedCmdService service) {
    	PedCmdQueue<T> queue = null;
    	
    	switch (servePedsFrom) {
    	case QPM_LONGEST_QUEUE:
    		// Keeps the queue with the most pedestrians waiting; only a strictly larger count
    		// replaces it. Waiting counts 2, 5, 5 select queue 1.
    		for (PedCmdQueue<T> traverseQueue : pedQueue) {
    			if (queue == null)
    				queue = traverseQueue;

    	    	else if (queue.sizeWaiting() < traverseQueue.sizeWaiting())
    				queue = traverseQueue;
    		}
    		break;
    	case QPM_CLOSEST_QUEUE:
    		// Uses the per-service list built in onFactStartup.
    		queue = getClosestQueueForService(service.serviceShape);
    		break;
    	case QPM_MANUAL:
    		
    		// The returned shape is matched to a queue block with findQueueByShape.
    		Shape servedShape = serveQueue(service.serviceShape);
			if (servedShape == null) {
    			configuration.markUpShape(null, service.serviceShape);
    			error("No queue is specified in manual queue polling mode");
    		}
    		queue = findQueueByShape(servedShape);
    		break;
    	default:
    		error("Unsupported queue polling mode "+servePedsFrom);
    		
    	}
    	
   		return queue;
    }

	public int getNumberQueues() {
    	if (queues == null)
    		error("Queues are not specified!");
    	// Without reverse, reverseQueues is not counted even if set. With 3 forward and 2 reverse
    	// shapes the count is 5 when enableReverse is true and 3 otherwise.
    	if (enableReverse && reverseQueues == null)
    		error("Reverse queues are not specified!");
    	
		return queues.size() + (enableReverse ? reverseQueues.size() : 0);
	}

	public int getNumberServices() {
    	if (services == null)
    		error("Services are not specified!");
    	
		return services.size();
	}

	/**
	 * Returns the number of pedestrians in the queues.
	 * @return size of the containers of pedestrians assigned to the queue.
	 */
	public int sizeQueue() {
		int sum = 0;
		
    	// size() counts every pedestrian assigned to a queue, while sizeWaiting() below counts
    	// only those waiting in it.
    	for (PedCmdQueue<T> traverseQueue : pedQueue) {
    		sum += traverseQueue.size();
    	}
    	
		return sum;
	}

	/**
	 * Returns the number of pedestrians waiting in queues.
	 * @return number of pedestrians that wait in the queues.
	 */
	public int sizeQueueWaiting() {
		int sum = 0;
		
    	for (PedCmdQueue<T> traverseQueue : pedQueue) {
    		sum += traverseQueue.sizeWaiting();
    	}
    	
		return sum;
	}

	/**
	 * Returns the number of pedestrians receiving service.
	 * @return number of pedestrians in the service area.
	 */
	public int sizeService() {
		int sum = 0;
		
    	for (PedCmdService<T> traverseService : pedService) {
    		sum += traverseService.size();
    	}
    	
		return sum;
	}

	/**
	 * Cancels the pedestrian in all queues, services and the waiting block.
	 * @param p pedestrian to cancel
	 */
	final void cancelPed(Ped p) {
		// Cancels on every queue, every service and pedWait, without first finding where the
		// pedestrian is.
		for (PedCmdQueue<T> traverseQueue : pedQueue) {
    		traverseQueue.cancel(p);
    	}
		for (PedCmdService<T> traverseService : pedService) {
    		traverseService.cancel(p);
    	}
		pedWait.cancel(p);
	}

	/**
	 * Checks whether any of the services is idle.
	 * @return <code>true</code>, if at least one service is idle.
	 */
    public boolean isServiceIdle() {
    	// Returns at the first idle service; with no service blocks it returns false.
    	for (PedCmdService<T> traverseService : pedService) {
    		if (traverseService.isIdle())
    			return true;
    	}
    	
    	return false;
    }

    public Shape getShortestQueueForPed(T ped, boolean reverse) {
    	
    	Shape nearest = null;
    	// The first shape sets the baseline size, and later shapes replace it only with a strictly
    	// smaller size. Sizes 4, 2, 2 pick the second shape, and an empty target list returns
    	// null.
    	int minSize = Integer.MAX_VALUE;
    	List<Shape> targets = reverse ? reverseQueues.getShapes() : queues.getShapes();
    	
    	for (Shape s : targets) {
    		if (nearest == null) {
    			nearest = s;
    			minSize = findQueueByShape(nearest).size();
    		}
    		else {
    			int currSize = findQueueByShape(s).size(); 
    			if (currSize < minSize) {
    				nearest = s;
    				minSize = currSize;
    			}
    		}
    	}
    	
    	return nearest;
    }

	/**
	 * Returns true if the pedestrian is farther from the start of a line service than from its end.
	 */
	private boolean isCloserToServiceEnd(PedCmdService<T> service, T ped) {
		// Only STOP_PASS_LEAVE services have distinct ends. For other types the pedestrian always
		// counts as at the start. Squared distances are compared, and a tie counts as the start.
		if (service.type == PedCmdService.STOP_PASS_LEAVE) {
			// Group offsets are added and the result is converted to model length, so the end
			// points share units with ped.posX and ped.posY.
			double sx = toModelLength(addGroupX(service.serviceShape.getX(), service.serviceShape));
			double sy = toModelLength(addGroupY(service.serviceShape.getY(), service.serviceShape));
			double ex = toModelLength(addGroupX(service.serviceShape.getEndX(), service.serviceShape));
			double ey = toModelLength(addGroupY(service.serviceShape.getEndY(), service.serviceShape));
			// Squared distances order the same way as real ones, so no square root is needed.
			if (GeometryMath.squaredDistance(sx, sy, ped.posX, ped.posY) > GeometryMath.squaredDistance(ex, ey, ped.posX, ped.posY))
				return true;
			return false;
		}
		return false;
	}

    /**
     * Returns the queue, nearest to the specified pedestrian.
     * <p>The distance is measured to the last waiting pedestrian of each queue, or to the start of the queue shape if
     * the queue is empty.</p>
     * 
     * @param ped {@code Ped} pedestrian for which the closest queue is to be searched
     * @param reverse {@code boolean} whether reverse queues are searched
     * @return {@code Shape} shape of the closest queue
     */
    public Shape getClosestQueueForPed(T ped, boolean reverse) {
    	
    	Shape nearest = null;
    	double minD = Double.POSITIVE_INFINITY;
    	List<Shape> targets = reverse ? reverseQueues.getShapes() : queues.getShapes();
    	
    	for (Shape s : targets) {
    		// Calculating the distance
    		Ped qPed = findQueueByShape(s).lastWaitingPed();
    		double x;
    		double y;
    		// An occupied queue is measured to its last waiting pedestrian. An empty one is
    		// measured to the point at offset 0 along its shape.
    		if (qPed != null) {
    			x = qPed.posX;
    			y = qPed.posY;
    		}
    		else {
    			// The borrowed point is read and then handed back with releasePoint.
    			PedPosition p = PedShapes.pointAlongShape(acquirePoint(), s, 0, this);
    			x = p.x;
    			y = p.y;
    			releasePoint(p);
    		}
    		
    		double d = GeometryMath.squaredDistance(ped.posX, ped.posY, x, y);
    		
    		// A strict comparison means that among equal distances the earliest shape wins.
    		if (d < minD) {
    			nearest = s;
    			minD = d;
    		}
    	}
    	
    	return nearest;
    	
    }

	/**
	 * Returns the queue to be polled by the service with the given shape.
	 * 
	 * @param serviceShape {@code Shape} shape of the service
	 * @return one of the queues sorted by distance to the service.
	 */
	public PedCmdQueue getClosestQueueForService(Shape serviceShape) {
		
		// The list is sorted by ascending distance, so index 0 is the nearest queue to this
		// service.
		ArrayList<PedCmdQueue> queues = queueListsByShape.get(serviceShape);
		
		// With reverse enabled and several queues, either the first non-empty queue is taken, or
		// polling alternates between the two nearest queues. The else branch handles a single
		// queue or reverse being disabled.
		if (enableReverse && queues.size() > 1){
			if (ServicePollsMultipleQueues) {
				for (PedCmdQueue queue : queues) {
					if (queue.sizeWaiting() > 0) {
						return queue;
					}
				}
				return queues.get(0);
			}
			else {
				// Applies only when the two nearest queues are one forward and one reverse. The
				// nearest is served while it has someone waiting, and otherwise the second is.
				// Example list [F0, R0, F1] with F0 empty: R0 is returned.
				if ((this.queues.getShapes().contains(queues.get(0).queueShape) && reverseQueues.getShapes().contains(queues.get(1).queueShape))  ||
					(this.reverseQueues.getShapes().contains(queues.get(0).queueShape) && this.queues.getShapes().contains(queues.get(1).queueShape))) {
					 if (queues.get(0).sizeWaiting() > 0) {
						 return queues.get(0);
					 }
					 return queues.get(1);
				}
				return queues.get(0);
			}
		}
		else {
			// Without reverse, multiple polling takes the nearest queue with someone waiting and
			// falls back to the nearest queue when all are empty.
			if (ServicePollsMultipleQueues) {
				for (PedCmdQueue queue : queues) {
					if (queue.sizeWaiting() > 0) {
						return queue;
					}
				}
				return queues.get(0);
			}
			else {
				return queues.get(0);
			}
		}
	}

	/**
	 * Returns the queue object associated with the specified shape.
	 * 
	 * @return pedestrian queue or null if no queue in this service with such shape.
	 */
	private PedCmdQueue findQueueByShape(Shape shape) {
		for (PedCmdQueue<T> traverseQueue : pedQueue) {
			// Compares with equals and returns the first match; with no match the method returns
			// null.
			if (traverseQueue.queueShape.equals(shape))
				return traverseQueue;
		}
		return null;
	}

	/**
	 * Delegates to the group manager; <code>false</code> in individual mode.
	 */
	private boolean canServePed(T ped) {
		// In individual mode every controller1 condition is false, so pedestrians leave by outD,
		// which create() connects to selectQueue.
		if (!isIndividualService())
			return groupManager.canServe(ped);
		return false;
	}

	private boolean isAreaBusy(T ped) {
		if (!isIndividualService())
			return groupManager.isAreaBusy(ped);
		return false;
	}

	/**
	 * Asserts that waiting area is not null
	 */
    private void checkWaitingArea() {
    	// Reached when controller1 sends a pedestrian toward pedWait, which needs a waiting area.
    	if(waitingArea==null)
    		error(Messages.get("SERVICES_WAITING_AREA_IS_NULL"));
    }

	private boolean shouldWaitInQueue(T ped) {
		if (!isIndividualService())
			return groupManager.shouldWaitInQueue(ped);
		
		return false;
	}

    /**
     * Return true if group of the pedestrian is currently being served
     */
	private boolean isServing(T ped) {
		if (!isIndividualService())
			return groupManager.isServing(ped);
		
		return false;
	}

	/**
	 * Return true if group of the pedestrian should wait in waiting area
	 */
	private boolean canWaitInArea(T ped) {
		if (!isIndividualService())
			return groupManager.canWaitInArea(ped);
		
		return false;
	}

	/**
	 * Asserts that waiting area is not null
	 */
    private void checkWaitingAreaSelect() {
    	if(waitingArea==null)
    		error(Messages.get("SERVICES_WAITING_AREA_IS_NULL"));
    }

	/**
	 * False in individual mode, so controller3 would send the pedestrian to exit.
	 */
	private boolean isServiceFree(T ped) {
		if (!isIndividualService())
			return groupManager.controller3_condition(ped);
		return false;
	}

	private Shape makeGroupPixel(T ped) {
		
		GroupServiceManager.GroupServiceProperties<T> groupProperties = groupManager.getProperties(ped);
		Ped anyPed = null;
		// Takes the first key found in queueByPed, or else in serviceByPed. With HashMap ordering
		// this is any member that is queued or in service.
		if (!groupProperties.queueByPed.isEmpty())
			anyPed = groupProperties.queueByPed.keySet().iterator().next();
		else
			if (!groupProperties.serviceByPed.isEmpty())
				anyPed = groupProperties.serviceByPed.keySet().iterator().next();
		
		ShapePixel pixel = new ShapePixel();
		// The pixel sits at that member's target, converted to screen length, so the walking
		// member heads to where its groupmate is going.
		pixel.setPos(toScreenLength(anyPed.targetX), toScreenLength(anyPed.targetY));
		
		pedPixels.put(ped, pixel);
		
		return pixel;
	}

	private static void resetPed(Ped ped) {
		// Run on entering pedGoTo.
		ped.deactivateGroup();
	}

	private void clearPedPixelOnExit(T ped) {
		// Both the walk's exit and its cancel drop the member's pixel and tie.
		removePedPixel(ped);
	}

	private void clearPedPixelOnEnter(T ped) {
		removePedPixel(ped);
	}

	// Callbacks of the embedded blocks (PedCmdQueueBlock, PedCmdServiceBlock, PedGoToBlock, ...).
	// Each block passes this PedServices, itself, the pedestrian and, for queues and services, its
	// index; the callback forwards to the handler above that does the work.

	static void onQueueEnter(PedServices services, PedCmdQueue queue, Ped ped, int index) {
		services.onQueueEnter(queue, ped);
	}

	static void onQueueExit(PedServices services, PedCmdQueue queue, Ped ped, int index) {
		services.onQueueExit(queue, ped);
	}

	static void onQueueAtExit(PedServices services, PedCmdQueue queue, Ped ped, int index) {
		// A queue reporting a pedestrian at its exit wakes all services.
		services.pingServices();
	}

	static void onQueueCancel(PedServices services, PedCmdQueue queue, Ped ped, int index) {
		services.onQueueCancel(queue, ped);
	}

	static double serviceTime(PedServices services, PedCmdService service, Ped ped, int index) {
		return services.getServiceDelay(ped);
	}

	static double serviceRecovery(PedServices services, PedCmdService service, Ped ped, int index) {
		return services.getRecoveryDelay(ped);
	}

	static void serviceEnter(PedServices services, PedCmdService service, Ped ped, int index) {
		services.onPedEnterService(service, ped);
	}

	static void serviceBeginService(PedServices services, PedCmdService service, Ped ped, int index) {
		services.onServiceBegin(service, ped);
	}

	static void serviceEndService(PedServices services, PedCmdService service, Ped ped, int index) {
		services.onServiceEnd(service, ped);
	}

	static void serviceExit(PedServices services, PedCmdService service, Ped ped, int index) {
		// The service block's exit marks the group as being served.
		services.onServiceStarted(service, ped);
	}

	static void serviceCancel(PedServices services, PedCmdService service, Ped ped, int index) {
		services.onServiceReleased(service, ped);
	}

	static void serviceBecomeIdle(PedServices services, PedCmdService service, int index) {
		// The idle service's index selects which block is fed.
		services.feedService(index);
	}

	static boolean serviceStraight(PedServices services, PedCmdService service, Ped ped, int index) {
		// The Boolean answer comes from isPedAtServiceStart for this service index.
		return services.isPedAtServiceStart(ped, index);
	}

	static double serviceReachTolerance(PedServices services, PedCmdService service, Ped ped, int index) {
		return services.getReachTolerance(ped);
	}

	static Shape gotoTarget(PedServices services, PedGoTo goTo, Ped ped) {
		// Each walk target is a new pixel, recorded in pedPixels.
		return services.makeGroupPixel(ped);
	}

	static void gotoEnter(PedServices services, PedGoTo goTo, Ped ped) {
		resetPed(ped);
	}

	static void gotoExit(PedServices services, PedGoTo goTo, Ped ped) {
		services.clearPedPixelOnExit(ped);
	}

	static void gotoCancel(PedServices services, PedGoTo goTo, Ped ped) {
		services.clearPedPixelOnEnter(ped);
	}

	static PedArea waitArea(PedServices services, PedWait wait, Ped ped) {
		return services.getWaitArea();
	}

	static void waitEnter(PedServices services, PedWait wait, Ped ped) {
		services.onWaitEnter(wait, ped);
	}

	static void waitExit(PedServices services, PedWait wait, Ped ped) {
		services.onWaitExit(wait, ped);
	}

	static void waitCancel(PedServices services, PedWait wait, Ped ped) {
		services.onWaitCancel(wait, ped);
	}

	static void handleEnterBlock(PedServices services, Enter enter, Ped ped) {
		services.onEnter(ped);
	}

	// exit: the pedestrian leaves the block
	static void handleExitAlt(PedServices services, Exit exit, Ped ped) {
		services.onPedExit(ped);
	}

	// exitCCL: the pedestrian leaves the block cancelled
	static void handleExitLate(PedServices services, Exit exit, Ped ped) {
		services.onPedCancel(ped);
	}

	// selectQueue
	static void handleExitBlock(PedServices services, Exit exit, Ped ped) {
		services.sendToQueue(ped);
	}

	// controller1: out0 to the queues, out1 to the waiting area, out2 to controller3, out3 to exit
	static boolean checkCondition0(PedServices services, SelectOutput5 select, Ped ped) {
		return services.canServePed(ped);
	}

	static boolean checkCondition1(PedServices services, SelectOutput5 select, Ped ped) {
		return services.isAreaBusy(ped);
	}

	static void handleExit1(PedServices services, SelectOutput5 select, Ped ped) {
		services.checkWaitingArea();
	}

	static boolean checkCondition2(PedServices services, SelectOutput5 select, Ped ped) {
		return services.shouldWaitInQueue(ped);
	}

	static boolean checkCondition3(PedServices services, SelectOutput5 select, Ped ped) {
		return services.isServing(ped);
	}

	// controller2: after service, to the waiting area or to exit
	static boolean checkSelectCondition(PedServices services, SelectOutput select, Ped ped) {
		return services.canWaitInArea(ped);
	}

	static void handleSelectExitTrue(PedServices services, SelectOutput select, Ped ped) {
		services.checkWaitingAreaSelect();
	}

	// controller3: to pedGoTo while the group is not served, otherwise to exit
	static boolean checkSelectOutputCondition(PedServices services, SelectOutput select, Ped ped) {
		return services.isServiceFree(ped);
	}

	/**
	 * Enters the pedestrian into the block.
	 */
    final void admitPed(T ped, PedService currentService, boolean reverse) {
    	// A null pedestrian is ignored.
    	if (ped == null) return;
    	
    	// Group state is deactivated on entry. onFactStartup keeps pedWait and pedGoTo from
    	// resetting it again.
    	ped.deactivateGroup();
    	
    	// Put additional props in the pedestrian
    	PedProperties pedProps = new PedProperties();
    	pedProps.setReverse(reverse);
    	// A new PedProperties replaces any earlier entry for the same pedestrian.
    	pedProperties.put(ped, pedProps);
    	
		// Both maps are filled before enter.take, since handlers reached from enter, such as
		// sendToQueue reading pedProperties, look them up.
		servicesByPed.put(ped, currentService);
    	enter.take(ped);
    	
    }
    
	@Override
	void onFactStartup() {
		// For each service shape, builds its queue list ordered by distance to the service, then
		// fixes the service types, turns off the inner reset flags and installs the wait listener.
		for(Object o : services.getShapes()) {
			ShapeLine service = (ShapeLine) o;
			ArrayList<PedCmdQueue> queueList = new ArrayList<PedCmdQueue>();

			// Defining start and end points of the service
			double sx;
			double sy;
			double ex;
			double ey;
			// A point service measures every queue from its midpoint. A line from (0,0) with dx 10
			// and dy 0 gives both points at x 5, before the group offset and unit conversion.
			if (serviceType == PedCmdService.STOP_LEAVE) {
				sx = ex = toModelLength(addGroupX(service.getX()+0.5*service.getDx(),service));
				sy = ey = toModelLength(addGroupY(service.getY()+0.5*service.getDy(),service));
			}
			else {
				sx = toModelLength(addGroupX(service.getX(),service));
				sy = toModelLength(addGroupY(service.getY(),service));
				ex = toModelLength(addGroupX(service.getX()+service.getDx(),service));
				ey = toModelLength(addGroupY(service.getY()+service.getDy(),service));
			}
			// Insertion sort. Each queue goes before the first listed queue that is strictly
			// farther; equal distances keep arrival order. Distances 9, 4, 16 produce the order 4,
			// 9, 16.
			for (PedCmdQueue queue : pedQueue) {
				int idx = 0;
				for (PedCmdQueue refQ : queueList) {
					double d1;
					double d2;
					// Forward queues are measured from the service start, reverse queues from the
					// service end, in each case to the queue's start point.
					if (queues.getShapes().contains(refQ.queueShape))
						d1 = GeometryMath.squaredDistance(sx, sy, refQ.startX(),refQ.startY());
					else
						d1 = GeometryMath.squaredDistance(ex, ey, refQ.startX(),refQ.startY());
					if (queues.getShapes().contains(queue.queueShape))
						d2 = GeometryMath.squaredDistance(sx, sy, queue.startX(),queue.startY());
					else
						d2 = GeometryMath.squaredDistance(ex, ey, queue.startX(),queue.startY());
					if (d2< d1)
						break;
					idx++;
				}
				queueList.add(idx,queue);
			}

			queueListsByShape.put(service, queueList);
		}

		// Every service block takes this block's serviceType, replacing its default type.
		for (PedCmdService service : pedService) 
			service.type = serviceType;
		// The inner wait and walk keep the members' group state, as the block deactivated it.
		pedWait.resetOnEnter = false;
		// Together with resetOnEnter, this lets the inner wait and walk keep the state left by
		// admitPed's deactivateGroup.
		pedGoTo.clearPathOnEnter = false;

		// Setting listeners
		pedWait.addListener(new PedWait.PedWaitListener<T>() {
			@Override
			public final void waiting_onEnter(PedWait<T> eventSource, T ped) {
				// Entering pedWait marks the member ready, which can release the whole group.
				if (!isIndividualService())
					groupManager.markReady(eventSource, ped);
			}
		});
	}
	

	/** {@inheritDoc} */
	@Override
	public int size() {
		// Counts pedestrians admitted and not yet exited or cancelled.
		return servicesByPed.size();
	}

	@AnyLogicInternalCodegenAPI
	private static short internalFlag = 0;

	@AnyLogicInternalCodegenAPI
	private static Font text1Font = new Font("SansSerif", 0, 8);
	/**
	 * Icon shape ids. The getShape and getNameOfShape switches use ids 1 to 7, and
	 * rootGroupContent lists them.
	 */
	private static int _polyline3 = 1;
	private static int _oval = 2;
	private static int _line = 3;
	private static int _line1 = 4;
	private static int _line2 = 5;
	private static int _line3 = 6;
	private static int _text1 = 7;
	@AnyLogicInternalCodegenAPI
	private static int nextShapeId = 8;
	@AnyLogicInternalCodegenAPI
	private static int[] group0Content = new int[0];
	private static int group0Id = 0;
	@AnyLogicInternalCodegenAPI
	private static int[] rootGroupContent = {1, 2, 3, 4, 5, 6, 7};
	private static int rootGroupId = -1;
	@AnyLogicInternalCodegenAPI
	private static double[] polyline3PointsDx = {0.0, -5.0, 0.0, 30.0, 35.0, 30.0};
	@AnyLogicInternalCodegenAPI
	private static double[] polyline3PointsDy = {0.0, 10.0, 20.0, 20.0, 10.0, 0.0};
	/**
	 * Connector point lists drawn by drawConnectors, each as paired X and Y arrays.
	 */
	@AnyLogicInternalCodegenAPI
	private static int[] connector1X = {70, 100};
	@AnyLogicInternalCodegenAPI
	private static int[] connector1Y = {50, 50};
	@AnyLogicInternalCodegenAPI
	private static int[] connector2X = {130, 150, 150, 10, 10, 50};
	@AnyLogicInternalCodegenAPI
	private static int[] connector2Y = {50, 50, 150, 150, 200, 200};
	@AnyLogicInternalCodegenAPI
	private static int[] connector3X = {130, 250, 250};
	@AnyLogicInternalCodegenAPI
	private static int[] connector3Y = {80, 80, 50};
	@AnyLogicInternalCodegenAPI
	private static int[] connector4X = {130, 150, 150, 10, 10, 50};
	@AnyLogicInternalCodegenAPI
	private static int[] connector4Y = {110, 110, 150, 150, 200, 200};
	@AnyLogicInternalCodegenAPI
	private static int[] connector5X = {380, 380, 250, 250};
	@AnyLogicInternalCodegenAPI
	private static int[] connector5Y = {50, 80, 80, 50};
	@AnyLogicInternalCodegenAPI
	private static int[] connector6X = {390, 400, 400, 250, 250};
	@AnyLogicInternalCodegenAPI
	private static int[] connector6Y = {40, 40, 80, 80, 50};
	@AnyLogicInternalCodegenAPI
	private static int[] connector7X = {280, 340};
	@AnyLogicInternalCodegenAPI
	private static int[] connector7Y = {40, 40};

	@AnyLogicInternalCodegenAPI 
	private static final long serialVersionUID = 3029386626235138860L;

	/** {@inheritDoc} */
	@Override
	public String toString() {
		// Formats the block name with the admitted count, the queue total, the waiting count and
		// the service count.
		return Messages.get("SERVICES_TOSTRING", 
				getFullName(), 
				size(),
				sizeQueue(),
				sizeQueueWaiting(),
				sizeService());
	}

	private Shape makeGroupPixelForPed(T ped) {
		// Builds the same pixel target as makeGroupPixel and records it in pedPixels.
		GroupServiceManager.GroupServiceProperties<T> groupProperties = groupManager.getProperties(ped);
		Ped anyPed = null;
		if (!groupProperties.queueByPed.isEmpty())
			anyPed = groupProperties.queueByPed.keySet().iterator().next();
		else
			if (!groupProperties.serviceByPed.isEmpty())
				anyPed = groupProperties.serviceByPed.keySet().iterator().next();
		
		ShapePixel pixel = new ShapePixel();
		pixel.setPos(toScreenLength(anyPed.targetX), toScreenLength(anyPed.targetY));
		
		pedPixels.put(ped, pixel);
		return pixel;
	}

	protected final GroupServiceManager<T> getGroupServiceManager() {
		return groupManager;
	}

	final void removePedPixel(T ped) {
		// A pedestrian without a pixel is left alone. Otherwise the entry is dropped and any tie
		// registered for the pixel is unregistered.
		Shape pixel = pedPixels.get(ped);
		if (pixel == null) return;
		
		pedPixels.remove(ped);
		
		Tie tie = configuration.getTieHandler().getTie(pixel);
		if(tie == null) return;
		configuration.getTieHandler().unregisterTie(tie);
	}

	public void readCustomData(ObjectInputStream stream) {
		// Listeners are not serialized, so they are set again
		pedWait.addListener(new PedWait.PedWaitListener<T>() {
			@Override
			public final void waiting_onEnter(PedWait<T> eventSource, T ped) {
				// Re-adds the same readiness listener that onFactStartup installs.
				if (!isIndividualService())
					groupManager.markReady(eventSource, ped);
			}
		});
	}

	/**
	 * Returns false only for point services with group behaviour; in that case the group manager is used.
	 */
	final boolean isIndividualService() {
		// Only a point service (STOP_LEAVE) whose group behaviour is not plain individual service
		// routes pedestrians through the group manager. Every combination with a line service
		// counts as individual, whatever the group settings are. For example, STOP_LEAVE with
		// behaviour defined by Group returns false, while STOP_PASS_LEAVE with WaitInQueue returns true.
		if (serviceType == PedCmdService.STOP_LEAVE &&
			(groupBehaviorDefinedBy != GROUP_BEHAVIOR_DEFINED_BY_SERVICE ||
			 groupBehaviorInServices != GROUP_BEHAVIOR_INDIVIDUAL))
			return false;
		return true;
	}

	@AnyLogicInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		// No public presentation is declared for this block.
		return false;
	}

	@AnyLogicInternalCodegenAPI
	private static double[] createPolyline3PointsDx() {
		return new double[]{0.0, -5.0, 0.0, 30.0, 35.0, 30.0};
	}

	@AnyLogicInternalCodegenAPI
	private static double[] createPolyline3PointsDy() {
		return new double[]{0.0, 10.0, 20.0, 20.0, 10.0, 0.0};
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public boolean onShapeClick(int shape, int index, double clickx, double clicky) {
		switch (shape) {
		case 1:
			// Clicks on the polyline with id 1 are consumed here; other shapes go to the base
			// class.
			return true;
		default:
			return super.onShapeClick(shape, index, clickx, clicky);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public int[] getShapeGroupContent(int shape) {
		switch (shape) {
		case -1:
			return rootGroupContent;
		case 0:
			return group0Content;
		default:
			return super.getShapeGroupContent(shape);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public String getNameOfShape(int shape) {
		switch (shape) {
		case 1: return "polyline3";
		case 2: return "oval";
		case 3: return "line";
		case 4: return "line1";
		case 5: return "line2";
		case 6: return "line3";
		case 7: return "text1";
		default: return super.getNameOfShape(shape);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public ShapeType getShapeType(int shape) {
		switch (shape) {
		case -1: return SHAPE_GROUP;
		case 0: return SHAPE_GROUP;
		case 1: return SHAPE_POLYLINE;
		case 2: return SHAPE_OVAL;
		case 3: return SHAPE_LINE;
		case 4: return SHAPE_LINE;
		case 5: return SHAPE_LINE;
		case 6: return SHAPE_LINE;
		case 7: return SHAPE_TEXT;
		default: return super.getShapeType(shape);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeX(int shape, int index) {
		switch (shape) {
		case 1: return 355.0;
		case 2: return 378.0;
		case 3: return 378.0;
		case 4: return 378.0;
		case 5: return 360.0;
		case 6: return 360.0;
		case 7: return 363.0;
		default: return super.getShapeX(shape, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeY(int shape, int index) {
		switch (shape) {
		case 1: return -100.0;
		case 2: return -90.0;
		case 3: return -90.0;
		case 4: return -90.0;
		case 5: return -95.0;
		case 6: return -85.0;
		case 7: return -80.0;
		default: return super.getShapeY(shape, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public Color getShapeLineColor(int shape, int index) {
		switch (shape) {
		case 1: return getColor();
		case 2: return UtilitiesColor.black;
		case 3: return UtilitiesColor.black;
		case 4: return UtilitiesColor.black;
		case 5: return UtilitiesColor.black;
		case 6: return UtilitiesColor.black;
		default: return super.getShapeLineColor(shape, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public Color getShapeFillColor(int shape, int index) {
		switch (shape) {
		case 1:
			// The icon body has no fill while size() is 0 and turns yellow-green once any
			// pedestrian has been admitted.
			if (size() == 0)
				return null;
			return UtilitiesColor.YELLOW_GREEN;
		case 7:
			return UtilitiesColor.royalBlue;
		default:
			return super.getShapeFillColor(shape, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public LineStyle getShapeLineStyle(int shape, int index) {
		switch (shape) {
		case 1: return LINE_STYLE_SOLID;
		case 2: return LINE_STYLE_SOLID;
		case 3: return LINE_STYLE_SOLID;
		case 4: return LINE_STYLE_SOLID;
		case 5: return LINE_STYLE_SOLID;
		case 6: return LINE_STYLE_SOLID;
		default: return super.getShapeLineStyle(shape, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeLineWidth(int shape, int index) {
		switch (shape) {
		// The outline width follows getLevel().
		case 1: return getLevel();
		default: return super.getShapeLineWidth(shape, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeLineDx(int shape, int index) {
		switch (shape) {
		case 3: return 0.0;
		case 4: return 3.0;
		case 5: return 10.0;
		case 6: return 10.0;
		default: return super.getShapeLineDx(shape, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeLineDy(int shape, int index) {
		switch (shape) {
		case 3: return -4.0;
		case 4: return 1.0;
		case 5: return 0.0;
		case 6: return 0.0;
		default: return super.getShapeLineDy(shape, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeWidth(int shape, int index) {
		switch (shape) {
		case 2: return 10.0;
		default: return super.getShapeWidth(shape, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeHeight(int shape, int index) {
		switch (shape) {
		case 2: return 10.0;
		default: return super.getShapeHeight(shape, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeRadiusX(int shape, int index) {
		switch (shape) {
		case 2: return 5.0;
		default: return super.getShapeRadiusX(shape, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public double getShapeRadiusY(int shape, int index) {
		switch (shape) {
		// The vertical radius mirrors the horizontal one, so the oval is drawn as a circle of
		// radius 5.
		case 2: return getShapeRadiusX(shape, index);
		default: return super.getShapeRadiusY(shape, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public int getShapeNPoints(int shape, int index) {
		switch (shape) {
		case 1: return 6;
		default: return super.getShapeNPoints(shape, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public boolean isShapeClosed(int shape, int index) {
		switch (shape) {
		case 1: return true;
		default: return super.isShapeClosed(shape, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public double[] getShapePointsDx(int shape, int index) {
		switch (shape) {
		case 1: return polyline3PointsDx;
		default: return super.getShapePointsDx(shape, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public double[] getShapePointsDy(int shape, int index) {
		switch (shape) {
		case 1: return polyline3PointsDy;
		default: return super.getShapePointsDy(shape, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public Object getShapeText(int shape, int index) {
		switch (shape) {
		case 7:
			// Counts 5, 3 and 2 give "Q:5:3" on the first line and "S:2" on the second: all
			// queued, waiting, and in service.
			return "Q:" + format(sizeQueue()) + ":" + format(sizeQueueWaiting()) + "\nS:" + format(sizeService());
		default:
			return super.getShapeText(shape, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public Font getShapeFont(int shape, int index) {
		switch (shape) {
		case 7: return text1Font;
		default: return super.getShapeFont(shape, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int shape, int index) {
		switch (shape) {
		case 7: return ALIGNMENT_LEFT;
		default: return super.getShapeTextAlignment(shape, index);
		}
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public Object getPersistentShape(int shape) {
		switch (shape) {
		case 0: return null;
		default: return super.getPersistentShape(shape);
		}
	}

	@AnyLogicInternalCodegenAPI
	private void drawEmbeddedObjects(Panel panel, Graphics2D graphics, boolean publicOnly) {
		// Embedded icons are drawn only when not restricted to public elements; their offsets
		// match the ones checked on click.
		if (!publicOnly)
			drawEmbeddedObjectModel(panel, graphics, -30, 0, 40, 40, "enter", enter);
		if (!publicOnly)
			drawEmbeddedObjectModel(panel, graphics, -50, 150, 75, 30, "selectQueue", selectQueue);
		if (!publicOnly)
			drawEmbeddedObjectModel(panel, graphics, 50, 0, 40, 30, "controller1", controller1);
		if (!publicOnly)
			drawEmbeddedObjectModel(panel, graphics, 280, 150, 40, 80, "controller2", controller2);
		if (!publicOnly)
			drawEmbeddedObjectModel(panel, graphics, 200, 0, 25, 17, "controller3", controller3);
		if (!publicOnly)
			drawEmbeddedObjectModel(panel, graphics, 240, -60, 95, 80, "pedGoTo", pedGoTo);
	}

	@AnyLogicInternalCodegenAPI
	private void drawConnectors(Panel panel, Graphics2D graphics, boolean publicOnly) {
		if (!publicOnly)
			drawConnector(panel, graphics, connector1X, connector1Y, false);
		if (!publicOnly)
			drawConnector(panel, graphics, connector2X, connector2Y, false);
		if (!publicOnly)
			drawConnector(panel, graphics, connector3X, connector3Y, false);
		if (!publicOnly)
			drawConnector(panel, graphics, connector4X, connector4Y, false);
		if (!publicOnly)
			drawConnector(panel, graphics, connector5X, connector5Y, false);
		if (!publicOnly)
			drawConnector(panel, graphics, connector6X, connector6Y, false);
		if (!publicOnly)
			drawConnector(panel, graphics, connector7X, connector7Y, false);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public void drawModelElements(Panel panel, Graphics2D graphics, boolean publicOnly, boolean embedded) {
		super.drawModelElements(panel, graphics, publicOnly, true);
		drawEmbeddedObjects(panel, graphics, publicOnly);
		drawConnectors(panel, graphics, publicOnly);
	}

	@AnyLogicInternalCodegenAPI
	private boolean onClickEmbeddedObjectAt(Panel panel, double x, double y, int clickCount) {
		// Each test undoes the icon's draw offset: enter is drawn at (-30, 0), so x+30 is tested.
		// A double click browses the block, and any other click adds an inspect window.
		if (enter.onClickIconAt(x + 30.0, y, true)) {
			if (clickCount == 2)
				panel.browseAgent_xjal(x, y, this, "enter");
			else
				panel.addInspect(x, y, this, "enter");
			return true;
		}
		if (selectQueue.onClickIconAt(x + 50.0, y - 150.0, true)) {
			if (clickCount == 2)
				panel.browseAgent_xjal(x, y, this, "selectQueue");
			else
				panel.addInspect(x, y, this, "selectQueue");
			return true;
		}
		if (controller1.onClickIconAt(x - 50.0, y, true)) {
			if (clickCount == 2)
				panel.browseAgent_xjal(x, y, this, "controller1");
			else
				panel.addInspect(x, y, this, "controller1");
			return true;
		}
		if (controller2.onClickIconAt(x - 280.0, y - 150.0, true)) {
			if (clickCount == 2)
				panel.browseAgent_xjal(x, y, this, "controller2");
			else
				panel.addInspect(x, y, this, "controller2");
			return true;
		}
		if (controller3.onClickIconAt(x - 200.0, y, true)) {
			if (clickCount == 2)
				panel.browseAgent_xjal(x, y, this, "controller3");
			else
				panel.addInspect(x, y, this, "controller3");
			return true;
		}
		if (pedGoTo.onClickIconAt(x - 240.0, y + 60.0, true)) {
			if (clickCount == 2)
				panel.browseAgent_xjal(x, y, this, "pedGoTo");
			else
				panel.addInspect(x, y, this, "pedGoTo");
			return true;
		}
		return false;
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public boolean onClickModelAt(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean embedded) {
		// Embedded icons take precedence over the base class click handling.
		if (onClickEmbeddedObjectAt(panel, x, y, clickCount))
			return true;
		return super.onClickModelAt(panel, x, y, clickCount, publicOnly, true);
	}

	@AnyLogicInternalCodegenAPI
	private static void onStaticSetup() {
		
	}

	public PedServices(Engine engine, Agent owner, AgentList<? extends PedServices> ownerPopulation) {
		super(engine, owner, ownerPopulation);
		// Embedded blocks are built here only when this class is the top level; subclasses call
		// instantiateBaseStructure_xjal themselves.
		if (isTopLevelClass_xjal(PedServices.class)) {
			instantiateBaseStructure_xjal();
		}
	}

	public PedServices() {}
	
	public PedServices(
			ShapeGroup services,	
			int serviceType,	
			boolean waitForPedToExit,	
			ShapeGroup queues,	
			int queueChoicePolicy,	
			int servePedsFrom,	
			boolean ServicePollsMultipleQueues,	
			boolean enableReverse,	
			ShapeGroup reverseQueues,
			GroupBehaviorIsGivenBy groupBehaviorDefinedBy,	
			GroupBehaviorType groupBehaviorInServices,
			PedArea waitingArea
		) {
		// Fields are written directly, without setters, so no shapes are applied and onChange is
		// not fired.
		markParametersAreSet();
		 this.services = services; 
		 this.serviceType = serviceType; 
		 this.waitForPedToExit = waitForPedToExit; 
		 this.queues = queues; 
		 this.queueChoicePolicy = queueChoicePolicy; 
		 this.servePedsFrom = servePedsFrom; 
		 this.ServicePollsMultipleQueues = ServicePollsMultipleQueues; 
		 this.enableReverse = enableReverse; 
		 this.reverseQueues = reverseQueues; 
		 this.groupBehaviorDefinedBy = groupBehaviorDefinedBy; 	
		 this.groupBehaviorInServices = groupBehaviorInServices; 
		 this.waitingArea = waitingArea; 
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
        // Builds the ten fixed blocks; queue and service blocks come later, in create().
        exit = newExitStation();
        hold = newHold();
        exitCCL = newCclExit();
        pedWait = newPedWait();
        enter = newEnter();
        selectQueue = newSelectQueue();
        controller1 = newController1();
        controller2 = newController2();
        controller3 = newController3();
        pedGoTo = newPedGoTo();
    }

	/**
	 * Creates and connects all embedded objects.
	 */
	@Override
	@AnyLogicInternalCodegenAPI
	public void create() {
		super.create();
		
        // The counts raise an error when the required shape groups are missing, before any queue
        // or service block is made.
        int numQueues = getNumberQueues();
        for (int i = 0; i < numQueues; i++) {
            createQueue(i);
        }
        int numServices = getNumberServices();
        for (int i = 0; i < numServices; i++) {
            createService(i);
        }

		// Creating base structure
		initPlainVariables();
		 // Each fixed block gets its settings before create(), matching the static setup helpers
		 // above.
		 exit.create(); 
		 hold.mode = hold._mode_DefaultValue_xjal();
		 hold.nEntitiesForSelfBlock = hold._nEntitiesForSelfBlock_DefaultValue_xjal();
		 hold.initiallyBlocked = true; 
		 hold.create(); 
		 exitCCL.create(); 
		 pedWait.waitingLocationMode = pedWait._waitingLocationMode_DefaultValue_xjal();
		 pedWait.useAttractors = pedWait._useAttractors_DefaultValue_xjal();
		 pedWait.type = PedWait.G_MANUAL; 
		 pedWait.delayStartsWhen = PedWait.SINCE_MANUAL_CALL; 
		 pedWait.waitPointReachTolerance = 4; 
		 pedWait.create(); 
		 enter.create(); 
		 selectQueue.create(); 
		 controller1.useConditions = true; 
		 controller1.create(); 
		 controller2.conditionIsProbabilistic = false; 
		 controller2.create(); 
		 controller3.conditionIsProbabilistic = false; 
		 controller3.create(); 
		 pedGoTo.pathChoice = pedGoTo._pathChoice_DefaultValue_xjal();
		 pedGoTo.targetReachTolerance = 2; 
		 pedGoTo.blockingDetectionTimeout = pedGoTo._blockingDetectionTimeout_DefaultValue_xjal();
		 pedGoTo.create(); 

		// Connecting ports
		 pedWait.out.connect(exit.in); 
		 // Routes: controller1 out0 and outD to selectQueue, out1 to pedWait, out2 to controller3,
		 // out3 to exit. controller2 true to pedWait, false to exit. controller3 true to pedGoTo,
		 // false to exit.
		 pedWait.ccl.connect(exitCCL.in); 
		 controller1.out1.connect(pedWait.in); 
		 enter.out.connect(controller1.in); 
		 controller1.out0.connect(selectQueue.in); 
		 controller1.out3.connect(exit.in); 
		 controller2.outF.connect(exit.in); 
		 controller2.outT.connect(pedWait.in); 
		 controller1.out2.connect(controller3.in); 
		 // A pedestrian for which no controller1 condition holds, as in individual mode, goes to
		 // the queues.
		 controller1.outD.connect(selectQueue.in); 
		 // Both walk outcomes loop back into controller3, so after every walk the member re-checks
		 // whether the group is being served.
		 pedGoTo.ccl.connect(controller3.in); 
		 pedGoTo.out.connect(controller3.in); 
		 controller3.outT.connect(pedGoTo.in); 
		 controller3.outF.connect(exit.in); 

		// Creating and connecting embedded objects collections
        for (int i = 0; i < pedQueue.size(); i++) {
            // Setup precedes wiring for each index, because wireQueue creates the block after its
            // shape has been set.
            setupQueue(pedQueue.get(i), i);
            wireQueue(pedQueue.get(i));
        }
        for (int i = 0; i < pedService.size(); i++) {
            setupService(pedService.get(i), i);
            wireService(pedService.get(i));
        }

		// The creation callback runs only at the top level, after all ports are connected.
		setupInitialConditions_xjal(PedServices.class);
		if (isTopLevelClass_xjal(PedServices.class)) {
			onCreate();
		}
	}

	/** {@inheritDoc} */
	@Override
	@AnyLogicInternalCodegenAPI
	public void start() {
		super.start();
		// Invoking start() for embedded objects
		for (Agent traverseAgent : pedQueue) {
			// Queue and service blocks start before the fixed blocks, and onStartup runs only at
			// the top level.
			traverseAgent.start();
		}
		for (Agent traverseAgent : pedService) {
			traverseAgent.start();
		}
		exit.start();
		hold.start();
		exitCCL.start();
		pedWait.start();
		enter.start();
		selectQueue.start();
		controller1.start();
		controller2.start();
		controller3.start();
		pedGoTo.start();

		if (isTopLevelClass_xjal(PedServices.class)) {
			onStartup();
		}
	}

	/**
	 * Initializes plain variables.
	 */
	@AnyLogicInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		initPlainVariables();
	}
	/**
	 * Returns the list of embedded objects.
	 * @return list of embedded objects.
	 */
	@Override
	public List<Object> getEmbeddedObjects() {
		List<Object> result = super.getEmbeddedObjects();
		// Starts from the base list, or from a new list if the base returns null, then appends
		// both populations and the ten blocks.
		if (result == null)
			result = new LinkedList<Object>();

		result.add(pedQueue);
		result.add(pedService);
		result.add(exit);
		result.add(hold);
		result.add(exitCCL);
		result.add(pedWait);
		result.add(enter);
		result.add(selectQueue);
		result.add(controller1);
		result.add(controller2);
		result.add(controller3);
		result.add(pedGoTo);
		return result;
	}

	/**
	 * Returns the agent population to which the given object belongs.
	 * @return agent population to which this agent belongs or {@code null}.
	 */
	@Override
	public AgentList<? extends PedServices> getPopulation() {
		return (AgentList<? extends PedServices>)super.getPopulation();
	}

	@Override
	public List<? extends PedServices> agentsInRange(double search_range) {
		return (List<? extends PedServices> )super.agentsInRange(search_range);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public void onDestroy() {
		// Destroying embedded objects
		for (Agent traverseAgent : pedQueue) {
			traverseAgent.onDestroy();
		}
		for (Agent traverseAgent : pedService) {
			traverseAgent.onDestroy();
		}
		exit.onDestroy();
		hold.onDestroy();
		exitCCL.onDestroy();
		pedWait.onDestroy();
		enter.onDestroy();
		selectQueue.onDestroy();
		controller1.onDestroy();
		controller2.onDestroy();
		controller3.onDestroy();
		pedGoTo.onDestroy();

		// Clears the pedestrian-to-service map after the embedded blocks are destroyed and before
		// the base class.
		servicesByPed.clear();
		super.onDestroy();
	}

	// Guards against too deep nesting and more than two nested PedServices
	@Override
	final void initContext(AgentBase.CallContext ctx) {
		// Each nested call raises the context level. Going past 60 levels throws.
		if (++ctx.level > 60) {
			throw wrapException(new RuntimeException(Messages.get(Messages.NESTING_TOO_DEEP)));
		}
		
		// Counts PedServices instances in this context. A null count starts at 0, so the first
		// instance stores 1.
		Integer num = ctx.counts.get(PedServices.class);
		if (num == null) num = 0;

		num++;
		// A third instance sets hasError and throws, so at most two can share one context.
		if (num > 2) {
			hasError = true;
			throw wrapException(new RuntimeException(Messages.get(Messages.TOO_MANY_INSTANCES, 2, PedServices.class.getSimpleName())));
		}
		
		ctx.counts.put(PedServices.class, num);
	}

}
