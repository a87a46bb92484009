/*
 * Admits pedestrians arriving at the in port, records for each one the PedServices object returned
 * by services(ped), and hands the pedestrian to that object through admitPed. The inMonitor
 * condition drives admission: it fires while in.isEntityReady() is true and takes one entity per
 * action. A pedestrian leaves through exitPed (out port) or cancelPed (ccl port), and its map
 * entry is removed after the port's hook has run. The servicesByPed map holds the state that
 * size(), cancel and the icon's counters all read, so create() or setupPlainVariables_xjal must
 * build it before any pedestrian arrives. The remaining members describe a fixed icon of lines,
 * ovals, counters and a click area, addressed by shape indices 1 to 14, and they draw and inspect
 * the three ports.
 */
package com.xj.anylogic.libraries.pedestrian6;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.EventCondition;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeType;
import com.xj.anylogic.engine.presentation.TextAlignment;
import com.xj.anylogic.engine.presentation.UtilitiesColor;
import com.xj.anylogic.libraries.enterprise.Entity;
import com.xj.anylogic.libraries.enterprise.InPort;
import com.xj.anylogic.libraries.enterprise.OutPortPush;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PedService<T extends Ped> extends AgentBase {
   /**
    * Chooses the PedServices a pedestrian is admitted to. The default returns null, which makes
    * executeActionOf report an error, so a usable block needs an override.
    */
   public PedServices services(T ped) {
      return null;
   }

   /**
    * Passed as the reverse flag to admitPed for each admitted pedestrian; the default is false.
    */
   public boolean reverse(T ped) {
      return false;
   }

   /**
    * Runs when a pedestrian has been taken from in, before services() is consulted.
    */
   public void onEnter(T p) {
   }

   /**
    * Runs from out.take, before the entity is forwarded downstream and before its map entry is
    * removed.
    */
   public void onExit(T p) {
   }

   /**
    * Runs from ccl.take, before the entity is forwarded and before its map entry is removed.
    */
   public void onCancel(T p) {
   }

   /**
    * No code in this class calls this hook or onEndService; both do nothing by default.
    */
   public void onBeginService(Shape shape, T pedestrian) {
   }

   public void onEndService(Shape shape, T pedestrian) {
   }

   /**
    * Maps each pedestrian currently inside to the PedServices it was admitted to. An entry is
    * added on admission and removed in exitPed or cancelPed, so the map's size is the block's
    * occupancy.
    */
   private Map<T, PedServices> servicesByPed;
   /**
    * Its test is in.isEntityReady() and its action admits one pedestrian, then restarts the
    * condition.
    */
   public EventCondition inMonitor = new EventCondition(this);
   @AnyLogicInternalCodegenAPI
   private static short shortState = 0;
   @AnyLogicInternalCodegenAPI
   private static Font countFont;
   @AnyLogicInternalCodegenAPI
   private static Font outCountFont;
   @AnyLogicInternalCodegenAPI
   private static Font cclCountFont;
   @AnyLogicInternalCodegenAPI
   private static Font sizeFont;
   /**
    * These ids match the shape indices used in the switch statements below; for example,
    * clickAreaId is 14, the rounded rectangle.
    */
   private static int line6Id;
   private static int lineId;
   private static int ovalId;
   private static int line3Id;
   private static int line2Id;
   private static int oval1Id;
   private static int line4Id;
   private static int line1Id;
   private static int text1Id;
   private static int text2Id;
   private static int text3Id;
   private static int text4Id;
   private static int line5Id;
   private static int clickAreaId;
   @AnyLogicInternalCodegenAPI
   private static int lastShapeId;
   @AnyLogicInternalCodegenAPI
   private static int[] emptyGroupContent;
   private static int zeroValue;
   @AnyLogicInternalCodegenAPI
   private static int[] allShapeIds;
   private static int noShapeId;
   public InPort in = new InPort(this);
   /**
    * Overrides take so that onExit runs on the pedestrian before super.take forwards it.
    */
   public OutPortPush out = new OutPortPush(this) {
      @Override
      public final void take(Entity entity) {
         PedService.this.onExit((T)entity);
         super.take(entity);
      }
   };
   /**
    * The same pattern as out, but it calls onCancel before forwarding.
    */
   public OutPortPush ccl = new OutPortPush(this) {
      @Override
      public final void take(Entity entity) {
         PedService.this.onCancel((T)entity);
         super.take(entity);
      }
   };
   @AnyLogicInternalCodegenAPI
   private static final long serialVersionUID = -8457607146980432710L;

   /**
    * Forwards through ccl first and removes the entry afterwards, so size() still counts the
    * pedestrian while onCancel runs.
    */
   final void cancelPed(Ped ped) {
      this.ccl.take(ped);
      this.servicesByPed.remove(ped);
   }

   /**
    * Same order as cancelPed: onExit sees the pedestrian still counted, and the removal follows.
    */
   final void exitPed(Ped ped) {
      this.out.take(ped);
      this.servicesByPed.remove(ped);
   }

   @Override
   public int size() {
      // Counts pedestrians that have been admitted and have not yet left by out or ccl. It drives
      // the oval fill and the text4 counter.
      return this.servicesByPed.size();
   }

   @Override
   public void setParametersToDefaultValues() {
      super.setParametersToDefaultValues();
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public String getNameOf(EventCondition condition) {
      // Maps inMonitor to its name; any other condition is passed to the superclass.
      if (condition == this.inMonitor) {
         return "inMonitor";
      }
      return super.getNameOf(condition);
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public boolean testConditionOf(EventCondition condition) {
      if (condition == this.inMonitor) {
         // The condition holds whenever the in port has an entity waiting.
         return this.in.isEntityReady();
      }
      return super.testConditionOf(condition);
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public void executeActionOf(EventCondition condition) {
      // Pulls one entity from in, calls onEnter, looks up its services, records the mapping and
      // admits it. If getEntity returns null, nothing is admitted, but the condition is still
      // restarted.
      if (condition == this.inMonitor) {
         Entity entity;
         if ((entity = this.in.getEntity()) != null) {
            T ped = (T)entity;
            this.onEnter(ped);
            PedServices services;
            if ((services = this.services(ped)) == null) {
               // A null result is reported as an error that includes the pedestrian's simple name.
               this.error(String.format("Services is null for ped %s", ped.simpleName()));
            }

            // The entry is recorded before admitPed. If the services object passes the pedestrian
            // straight to exitPed or cancelPed during admission, the removal then finds the entry
            // instead of leaving it behind.
            this.servicesByPed.put(ped, services);
            services.admitPed(ped, this, this.reverse(ped));
         }

         // Restarting lets the next waiting pedestrian be admitted by the following firing of the
         // condition.
         this.inMonitor.restart();
         return;
      }
      super.executeActionOf(condition);
   }

   @Override
   public void onFactStartup() {
      // Registers all three ports at startup; onDestroy unregisters them in the same order.
      this.in.register();
      this.out.register();
      this.ccl.register();
   }

   /**
    * Handles three cases. If the pedestrian belongs to a group with cancelTogether set, every
    * member that has an entry here is cancelled through its own services. A null argument cancels
    * every pedestrian inside. Any other pedestrian is cancelled alone, and only if it is inside.
    * Members that are not inside are skipped; for example, a group of 3 with 2 members inside
    * produces 2 cancelPed calls.
    */
   public void cancel(Ped ped) {
      if (ped != null && ped.isInGroup() && ped.group.cancelTogether) {
         Group group = ped.group;
         // The members are copied into an array first, so the loop does not iterate the live
         // collection while cancellation may change it.
         Ped[] groupPeds = group.members.toArray(new Ped[group.size()]);
         int count = groupPeds.length;

         for(int index = 0; index < count; ++index) {
            Ped member = groupPeds[index];
            PedServices services;
            if ((services = this.servicesByPed.get(member)) != null) {
               services.cancelPed(member);
            }
         }
      } else if (ped == null) {
         // Takes a snapshot of the keys, so the loop does not iterate the map while cancellations
         // may remove entries. Every key in the snapshot came from the map, so the lookup below
         // expects a value.
         Ped[] allPeds = this.servicesByPed.keySet().toArray(new Ped[this.servicesByPed.size()]);
         int count = allPeds.length;

         for(int index = 0; index < count; ++index) {
            Ped current = allPeds[index];
            this.servicesByPed.get(current).cancelPed(current);
         }
      } else {
         PedServices services;
         if ((services = this.servicesByPed.get(ped)) != null) {
            services.cancelPed(ped);
         }
      }

   }

   public void cancelAll() {
      // Uses the null branch of cancel, which cancels every pedestrian currently inside.
      this.cancel((Ped)null);
   }

   @Override
   public String toString() {
      // Builds the localized description from the block's full name and its current occupancy.
      return Messages.get("SERVICE_TOSTRING", this.getFullName(), this.size());
   }

   /**
    * Cancels each group member that has an entry here, like the group branch of cancel but without
    * checking cancelTogether.
    */
   private void cancelGroup(Group group) {
      Ped[] groupPeds = group.members.toArray(new Ped[group.size()]);
      int count = groupPeds.length;

      for(int index = 0; index < count; ++index) {
         Ped member = groupPeds[index];
         PedServices services;
         if ((services = this.servicesByPed.get(member)) != null) {
            services.cancelPed(member);
         }
      }

   }

   @AnyLogicInternalCodegenAPI
   public boolean isPublicPresentationDefined() {
      return false;
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public boolean onShapeClick(int shapeIndex, int index, double clickX, double clickY) {
      // A click on the click area (index 14) is consumed here; other indices go to the superclass.
      switch(shapeIndex) {
      case 14:
         return true;
      default:
         return super.onShapeClick(shapeIndex, index, clickX, clickY);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public int[] getShapeGroupContent(int groupIndex) {
      // Group -1 contains every shape and group 0 contains none.
      switch(groupIndex) {
      case -1:
         return allShapeIds;
      case 0:
         return emptyGroupContent;
      default:
         return super.getShapeGroupContent(groupIndex);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public String getNameOfShape(int shapeIndex) {
      // Gives names to shape indices 1 to 14; any other index is resolved by the superclass.
      switch(shapeIndex) {
      case 1:
         return "line6";
      case 2:
         return "line";
      case 3:
         return "oval";
      case 4:
         return "line3";
      case 5:
         return "line2";
      case 6:
         return "oval1";
      case 7:
         return "line4";
      case 8:
         return "line1";
      case 9:
         return "text1";
      case 10:
         return "text2";
      case 11:
         return "text3";
      case 12:
         return "text4";
      case 13:
         return "line5";
      case 14:
         return "clickSensitiveArea";
      default:
         return super.getNameOfShape(shapeIndex);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public ShapeType getShapeType(int shapeIndex) {
      // Indices -1 and 0 are groups, 3 and 6 are ovals, 9 to 12 are text, 14 is a rounded
      // rectangle and the rest are lines.
      switch(shapeIndex) {
      case -1:
         return SHAPE_GROUP;
      case 0:
         return SHAPE_GROUP;
      case 1:
         return SHAPE_LINE;
      case 2:
         return SHAPE_LINE;
      case 3:
         return SHAPE_OVAL;
      case 4:
         return SHAPE_LINE;
      case 5:
         return SHAPE_LINE;
      case 6:
         return SHAPE_OVAL;
      case 7:
         return SHAPE_LINE;
      case 8:
         return SHAPE_LINE;
      case 9:
         return SHAPE_TEXT;
      case 10:
         return SHAPE_TEXT;
      case 11:
         return SHAPE_TEXT;
      case 12:
         return SHAPE_TEXT;
      case 13:
         return SHAPE_LINE;
      case 14:
         return SHAPE_ROUNDED_RECTANGLE;
      default:
         return super.getShapeType(shapeIndex);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public double getShapeX(int shapeIndex, int index) {
      // Icon coordinates lie roughly between x 150 and 200; the click area starts at (159, 90)
      // and, at 35 by 20, covers up to (194, 110).
      switch(shapeIndex) {
      case 1:
         return 169.0D;
      case 2:
         return 150.0D;
      case 3:
         return 183.0D;
      case 4:
         return 160.0D;
      case 5:
         return 183.0D;
      case 6:
         return 165.0D;
      case 7:
         return 160.0D;
      case 8:
         return 182.0D;
      case 9:
         return 150.0D;
      case 10:
         return 200.0D;
      case 11:
         return 185.0D;
      case 12:
         return 160.0D;
      case 13:
         return 194.0D;
      case 14:
         return 159.0D;
      default:
         return super.getShapeX(shapeIndex, index);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public double getShapeY(int shapeIndex, int index) {
      // Together with getShapeX, these give each shape's anchor point; the four counters sit on
      // rows y=105 and y=115.
      switch(shapeIndex) {
      case 1:
         return 100.0D;
      case 2:
         return 100.0D;
      case 3:
         return 100.0D;
      case 4:
         return 93.0D;
      case 5:
         return 101.0D;
      case 6:
         return 100.0D;
      case 7:
         return 107.0D;
      case 8:
         return 100.0D;
      case 9:
         return 105.0D;
      case 10:
         return 105.0D;
      case 11:
         return 115.0D;
      case 12:
         return 115.0D;
      case 13:
         return 100.0D;
      case 14:
         return 90.0D;
      default:
         return super.getShapeY(shapeIndex, index);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public Color getShapeLineColor(int shapeIndex, int index) {
      // Oval 6 has no outline colour, so only its dark olive green fill is drawn.
      switch(shapeIndex) {
      case 1:
         return UtilitiesColor.black;
      case 2:
         return UtilitiesColor.black;
      case 3:
         return UtilitiesColor.darkOliveGreen;
      case 4:
         return UtilitiesColor.black;
      case 5:
         return UtilitiesColor.black;
      case 6:
         return null;
      case 7:
         return UtilitiesColor.black;
      case 8:
         return UtilitiesColor.black;
      case 13:
         return UtilitiesColor.black;
      case 14:
         // The click area is outlined in red only while hasError is set, and has no outline otherwise.
         return this.hasError ? UtilitiesColor.red : null;
      default:
         return super.getShapeLineColor(shapeIndex, index);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public Color getShapeFillColor(int shapeIndex, int index) {
      switch(shapeIndex) {
      case 3:
         // The large oval has no fill when the block is empty and is filled yellow-green from the
         // first pedestrian on; for example, size 0 shows only the outline and size 2 shows it
         // filled.
         return this.size() == 0 ? null : UtilitiesColor.YELLOW_GREEN;
      case 6:
         return UtilitiesColor.darkOliveGreen;
      case 9:
         return UtilitiesColor.royalBlue;
      case 10:
         return UtilitiesColor.royalBlue;
      case 11:
         return UtilitiesColor.royalBlue;
      case 12:
         return UtilitiesColor.black;
      default:
         return super.getShapeFillColor(shapeIndex, index);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public LineStyle getShapeLineStyle(int shapeIndex, int index) {
      switch(shapeIndex) {
      case 1:
         return LINE_STYLE_SOLID;
      case 2:
         return LINE_STYLE_SOLID;
      case 3:
         return LINE_STYLE_SOLID;
      case 4:
         return LINE_STYLE_SOLID;
      case 5:
         return LINE_STYLE_SOLID;
      case 6:
         return LINE_STYLE_SOLID;
      case 7:
         return LINE_STYLE_SOLID;
      case 8:
         return LINE_STYLE_SOLID;
      case 13:
         return LINE_STYLE_SOLID;
      case 14:
         return LINE_STYLE_SOLID;
      default:
         return super.getShapeLineStyle(shapeIndex, index);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public double getShapeLineWidth(int shapeIndex, int index) {
      switch(shapeIndex) {
      case 14:
         // The click area's outline width is taken from getLevel() rather than being fixed.
         return this.getLevel();
      default:
         return super.getShapeLineWidth(shapeIndex, index);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public double getShapeLineDx(int shapeIndex, int index) {
      // Each line is drawn from its X/Y anchor to the anchor plus this offset and the matching DY.
      // For example, line2 (index 5) runs from (183, 101) to (184, 93).
      switch(shapeIndex) {
      case 1:
         return 4.0D;
      case 2:
         return 8.0D;
      case 4:
         return 10.0D;
      case 5:
         return 1.0D;
      case 7:
         return 10.0D;
      case 8:
         return 5.0D;
      case 13:
         return 6.0D;
      default:
         return super.getShapeLineDx(shapeIndex, index);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public double getShapeLineDy(int shapeIndex, int index) {
      switch(shapeIndex) {
      case 1:
         return 0.0D;
      case 2:
         return 0.0D;
      case 4:
         return 0.0D;
      case 5:
         return -8.0D;
      case 7:
         return 0.0D;
      case 8:
         return 1.0D;
      case 13:
         return 0.0D;
      default:
         return super.getShapeLineDy(shapeIndex, index);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public double getShapeWidth(int shapeIndex, int index) {
      // The ovals measure 20 by 20 and 10 by 10, and the click area measures 35 by 20.
      switch(shapeIndex) {
      case 3:
         return 20.0D;
      case 6:
         return 10.0D;
      case 14:
         return 35.0D;
      default:
         return super.getShapeWidth(shapeIndex, index);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public double getShapeHeight(int shapeIndex, int index) {
      switch(shapeIndex) {
      case 3:
         return 20.0D;
      case 6:
         return 10.0D;
      case 14:
         return 20.0D;
      default:
         return super.getShapeHeight(shapeIndex, index);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public double getShapeRadiusX(int shapeIndex, int index) {
      switch(shapeIndex) {
      case 3:
         return 10.0D;
      case 6:
         return 5.0D;
      case 14:
         return 5.0D;
      default:
         return super.getShapeRadiusX(shapeIndex, index);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public double getShapeRadiusY(int shapeIndex, int index) {
      // For both ovals the Y radius reuses the X radius, so they are circles of radius 10 and 5,
      // matching their widths.
      switch(shapeIndex) {
      case 3:
         return this.getShapeRadiusX(shapeIndex, index);
      case 6:
         return this.getShapeRadiusX(shapeIndex, index);
      case 14:
         return 5.0D;
      default:
         return super.getShapeRadiusY(shapeIndex, index);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public Object getShapeText(int shapeIndex, int index) {
      // text1 to text3 show how many entities have passed through in, out and ccl; text4 shows
      // current occupancy. All four go through format().
      switch(shapeIndex) {
      case 9:
         return this.format(this.in.count());
      case 10:
         return this.format(this.out.count());
      case 11:
         return this.format(this.ccl.count());
      case 12:
         return this.format(this.size());
      default:
         return super.getShapeText(shapeIndex, index);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public Font getShapeFont(int shapeIndex, int index) {
      // All four indices return the same shared 8-point SansSerif font.
      switch(shapeIndex) {
      case 9:
         return countFont;
      case 10:
         return outCountFont;
      case 11:
         return cclCountFont;
      case 12:
         return sizeFont;
      default:
         return super.getShapeFont(shapeIndex, index);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public TextAlignment getShapeTextAlignment(int shapeIndex, int index) {
      // The ccl counter is right-aligned, and the other three counters are centred.
      switch(shapeIndex) {
      case 9:
         return ALIGNMENT_CENTER;
      case 10:
         return ALIGNMENT_CENTER;
      case 11:
         return ALIGNMENT_RIGHT;
      case 12:
         return ALIGNMENT_CENTER;
      default:
         return super.getShapeTextAlignment(shapeIndex, index);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public Object getPersistentShape(int shapeIndex) {
      // Group 0 has no persistent shape object; other indices are resolved by the superclass.
      switch(shapeIndex) {
      case 0:
         return null;
      default:
         return super.getPersistentShape(shapeIndex);
      }
   }

   @AnyLogicInternalCodegenAPI
   private void drawPorts(Panel panel, Graphics2D graphics, boolean publicOnly, boolean interfaceOnly) {
      if (!interfaceOnly || !publicOnly) {
         this.drawPort(panel, graphics, 150, 100, 0, -40, (Boolean)null, (Port)this.in);
         this.drawPort(panel, graphics, 200, 100, 10, 0, (Boolean)null, (Port)this.out);
         this.drawPort(panel, graphics, 190, 110, 10, 0, (Boolean)null, (Port)this.ccl);
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public void drawModelElements(Panel panel, Graphics2D graphics, boolean publicOnly, boolean interfaceOnly) {
      // The superclass is always called with interfaceOnly set to true. This class then draws its
      // own ports itself, at the same positions and under the same condition as drawPorts.
      super.drawModelElements(panel, graphics, publicOnly, true);
      if (!interfaceOnly || !publicOnly) {
         this.drawPort(panel, graphics, 150, 100, 0, -40, (Boolean)null, (Port)this.in);
         this.drawPort(panel, graphics, 200, 100, 10, 0, (Boolean)null, (Port)this.out);
         this.drawPort(panel, graphics, 190, 110, 10, 0, (Boolean)null, (Port)this.ccl);
      }

   }

   @AnyLogicInternalCodegenAPI
   private boolean addPortInspect(Panel panel, double clickX, double clickY, boolean publicOnly, boolean interfaceOnly) {
      if (interfaceOnly && publicOnly) {
         return false;
      } else if (this.modelElementContains(clickX, clickY, 150.0D, 100.0D)) {
         panel.addInspect(150.0D, 100.0D, this, "in");
         return true;
      } else if (this.modelElementContains(clickX, clickY, 200.0D, 100.0D)) {
         panel.addInspect(200.0D, 100.0D, this, "out");
         return true;
      } else if (this.modelElementContains(clickX, clickY, 190.0D, 110.0D)) {
         panel.addInspect(190.0D, 110.0D, this, "ccl");
         return true;
      } else {
         return false;
      }
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public boolean onClickModelAt(Panel panel, double clickX, double clickY, int clickCount, boolean publicOnly, boolean interfaceOnly) {
      // Port inspection takes priority; only a click that hits no port reaches the superclass,
      // which then receives interfaceOnly as true.
      return this.addPortInspect(panel, clickX, clickY, publicOnly, interfaceOnly) ? true : super.onClickModelAt(panel, clickX, clickY, clickCount, publicOnly, true);
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public String getNameOf(Port<?, ?> port) {
      if (port == this.in) {
         return "in";
      } else if (port == this.out) {
         return "out";
      } else {
         return port == this.ccl ? "ccl" : super.getNameOf(port);
      }
   }

   /**
    * Builds the base structure only when isTopLevelClass_xjal reports PedService for this object.
    */
   public PedService(Engine engine, Agent owner, AgentList<? extends PedService> population) {
      super(engine, owner, population);
      if (this.isTopLevelClass_xjal(PedService.class)) {
         this.instantiateBaseStructure_xjal();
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
   private static void resetStaticState() {
   }

   /**
    * Does not create servicesByPed; create() or setupPlainVariables_xjal must run before the map
    * is used.
    */
   public PedService() {
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public void create() {
      super.create();
      this.initServicesMap();
      this.setupInitialConditions_xjal(PedService.class);
      if (this.isTopLevelClass_xjal(PedService.class)) {
         this.onCreate();
      }

   }

   @Override
   @AnyLogicInternalCodegenAPI
   public void start() {
      super.start();
      this.inMonitor.start();
      if (this.isTopLevelClass_xjal(PedService.class)) {
         this.onStartup();
      }

   }

   @AnyLogicInternalCodegenAPI
   public void setupPlainVariables_xjal() {
      // Replaces any existing map with a new empty one, so entries recorded earlier are dropped.
      this.initServicesMap();
   }

   @AnyLogicInternalCodegenAPI
   private void initServicesMap() {
      this.servicesByPed = new HashMap<>();
   }

   @Override
   public AgentList<? extends PedService> getPopulation() {
      return (AgentList<? extends PedService>)super.getPopulation();
   }

   @Override
   public List<? extends PedService> agentsInRange(double distance) {
      return (List<? extends PedService>)super.agentsInRange(distance);
   }

   @Override
   public void onChange() {
      // Passes the change notification to inMonitor so that its condition is checked again.
      super.onChange();
      this.inMonitor.onChange();
   }

   @Override
   @AnyLogicInternalCodegenAPI
   public void onDestroy() {
      // Stops the monitor first, so no admission can fire while the ports are destroyed and
      // unregistered, and runs the superclass cleanup last.
      this.inMonitor.onDestroy();
      this.in.onDestroy();
      this.out.onDestroy();
      this.ccl.onDestroy();
      this.in.unregister();
      this.out.unregister();
      this.ccl.unregister();
      super.onDestroy();
   }

   @Override
   final void initContext(AgentBase.CallContext callContext) {
      if (++callContext.level > 60) {
         throw wrapException(new RuntimeException(Messages.get(Messages.CALL_DEPTH_EXCEEDED)));
      }
   }

   static {
      // Initializes the shared 8-point font and the shape ids 1 to 14, which must stay aligned
      // with the switch cases above and with the contents of allShapeIds.
      countFont = new Font("SansSerif", 0, 8);
      outCountFont = countFont;
      cclCountFont = countFont;
      sizeFont = countFont;
      line6Id = 1;
      lineId = 2;
      ovalId = 3;
      line3Id = 4;
      line2Id = 5;
      oval1Id = 6;
      line4Id = 7;
      line1Id = 8;
      text1Id = 9;
      text2Id = 10;
      text3Id = 11;
      text4Id = 12;
      line5Id = 13;
      clickAreaId = 14;
      lastShapeId = 15;
      emptyGroupContent = new int[0];
      zeroValue = 0;
      allShapeIds = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};
      noShapeId = -1;
   }
}
