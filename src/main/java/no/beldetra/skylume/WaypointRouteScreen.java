/*
 * Shows one waypoint group as a top-down X/Z route map beside a column of option buttons, all
 * working on a draft WaypointService rather than saved data. initMenu reloads the group's points,
 * projects them into screen positions and rebuilds the buttons; clicks on the map pick the nearest
 * projected point into the selection. Option actions change the group through updateGroup or
 * commitEdit, report the start point through the start callback, or copy an export to the
 * clipboard. After each successful action the widgets are rebuilt, and the map is redrawn from the
 * draft every frame.
 */
package no.beldetra.skylume;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.waypoints.Waypoint;
import no.beldetra.skylume.waypoints.WaypointGroup;
import no.beldetra.skylume.waypoints.WaypointPosition;
import no.beldetra.skylume.waypoints.WaypointRouteTools;
import no.beldetra.skylume.waypoints.WaypointService;
import no.beldetra.skylume.waypoints.WaypointStore;
import no.beldetra.skylume.waypoints.WaypointTransfer;

final class WaypointRouteScreen extends SkyLumeMenuScreen implements TooltipScrollOwnerScreen {
  /**
   * The start callback receives the group id and the chosen point id; the screen only reports the
   * choice and does not start anything itself.
   */
  private final Screen parent; private final WaypointService draft; private final String groupId; private final BiConsumer<String, String> start;
  /**
   * An empty selected id means no point is chosen; scroll is the index of the first option button
   * shown.
   */
  private String selected=""; private String status="Click a point on the map to select it."; private int scroll; private boolean readOnly;
  /**
   * Marks the screen as a preview, which disables the option buttons but keeps the scroll and back
   * buttons working; positions maps waypoint id to projected screen x,y.
   */
  WaypointRouteScreen readOnly(){this.readOnly=true;return this;} private List<Waypoint> points=List.of(); private final Map<String,double[]> positions=new HashMap<>();
  /**
   * mapRight and mapBottom bound the map area for drawing, hit testing and scrolling; overlapCount
   * is shown in the footer note.
   */
  private int mapRight,mapBottom,overlapCount;
  WaypointRouteScreen(Screen parent,WaypointService draft,String groupId,BiConsumer<String,String> start){super(Component.literal("Route workbench"));this.parent=parent;this.draft=draft;this.groupId=groupId;this.start=start;}
  /**
   * Looks the group up again in each snapshot, so edits made through the draft show at once; if
   * the id is gone, orElseThrow throws.
   */
  private WaypointGroup group(){return draft.snapshot().groups().stream().filter(g->g.id.equals(groupId)).findFirst().orElseThrow();}
  @Override protected void initMenu(){
    WaypointGroup group=group();points=WaypointRouteTools.members(draft.exportStore(),groupId);overlapCount=WaypointRouteTools.overlappingPairs(points);
    // The option column is about 238 px wide on the right, with the map at least 130 px wide; for
    // example width 640 gives mapRight 402, column x 414 and w 212.
    mapRight=Math.max(130,width-238);mapBottom=height-59;int x=mapRight+12,w=width-x-14;
    // labels, help and actions are parallel lists matched by index, so an option must be added to
    // all three at the same position.
    var labels=List.of("Mode: "+group.routeView.label,"Upcoming points: "+group.nextPointCount,"Route path: "+on(group.showRoutePath),"Setup eye: "+(group.setupSneaking?"Crouching":"Standing"),"Loop: "+on(group.loopRoute),"Start nearest after Save","Start selected after Save","Reverse point order","Make selected point #1","Copy for SkyHanni / Coleweight");
    var help=List.of("Follow advances on arrival. Overview shows all. Setup shows nearby points and a fixed sightline. Overview and Setup freeze automatic progression.","Show 1 to 5 upcoming points; the immediate next point stays green.","Straight connections with direction arrows. These do not detect obstacles.","Sightline begins above the CURRENT waypoint, toward the NEXT block center. No aiming or teleporting.","Repeat the route after the final point.","Pick the nearest enabled point; applies only when the editor is saved.","Select a point on the map first.","Reverse this draft route; Undo is available in the editor.","Rotate the saved order so the selected point becomes the start.","Exports this route's coordinates, names and RGB. This format loses island, visibility, alpha and route settings.");
    // nextPointCount cycles 1 to 5 as (n%5)+1, so 5 becomes 1. Exceptions thrown here, such as the
    // missing-player one, are caught by run and shown as status. Copy narrows the store to this
    // group and the loaded points.
    var actions=List.<Runnable>of(()->edit(g->g.routeView=g.routeView.next()),()->edit(g->g.nextPointCount=(g.nextPointCount%5)+1),()->edit(g->g.showRoutePath=!g.showRoutePath),()->edit(g->g.setupSneaking=!g.setupSneaking),()->edit(g->g.loopRoute=!g.loopRoute),()->{if(minecraft.player==null)throw new IllegalStateException("Join a world first.");selected=WaypointRouteTools.nearest(points,new WaypointPosition(minecraft.player.getX(),minecraft.player.getY(),minecraft.player.getZ()),selected);queueStart();},this::queueStart,()->{var before=draft.exportStore();draft.commitEdit(before,WaypointRouteTools.reverse(before,groupId));status="Order reversed in draft.";},()->{var before=draft.exportStore();draft.commitEdit(before,WaypointRouteTools.rotate(before,groupId,selected));status="New first point set in draft.";},()->{var store=draft.exportStore();store.groups=store.groups.stream().filter(g->g.id.equals(groupId)).toList();store.waypoints=points;minecraft.keyboardHandler.setClipboard(WaypointTransfer.exportColeweight(store));status="Copied. Island, visibility and route settings are not included.";});
    // Option rows are 24 px high; for example height 300 gives mapBottom 241, visible 7 and a
    // maximum scroll of 3 of the ten options.
    int visible=Math.max(1,(mapBottom-58)/24);scroll=Math.clamp(scroll,0,Math.max(0,labels.size()-visible));
    // index is copied so each lambda keeps its own row rather than the loop variable.
    for(int i=scroll;i<Math.min(labels.size(),scroll+visible);i++){int index=i;addRenderableWidget(WaypointUi.button(x,36+(i-scroll)*24,w,labels.get(i),help.get(i),()->run(actions.get(index)))).active=!readOnly;}
    // Scroll buttons appear only when options overflow; they may push scroll out of range, which
    // the clamp fixes on the next rebuild.
    if(visible<labels.size()){addRenderableWidget(WaypointUi.button(x,mapBottom-21,w/2-2,"↑","Scroll route options",()->{scroll--;rebuildWidgets();}));addRenderableWidget(WaypointUi.button(x+w/2+2,mapBottom-21,w/2-2,"↓","Scroll route options",()->{scroll++;rebuildWidgets();}));}
    addRenderableWidget(WaypointUi.button(14,height-31,width-28,readOnly?"Back to routes":"Back to waypoint editor",readOnly?"This preview made no changes.":"Changes stay in the draft until Save. Use Undo there to revert this workbench session.",this::onClose));
    // Fit the points' X/Z bounding box into the map area, centred.
    positions.clear();if(!points.isEmpty()){double minX=points.stream().mapToDouble(p->p.x).min().orElse(0),maxX=points.stream().mapToDouble(p->p.x).max().orElse(0),minZ=points.stream().mapToDouble(p->p.z).min().orElse(0),maxZ=points.stream().mapToDouble(p->p.z).max().orElse(0);double scale=Math.min((mapRight-60)/Math.max(4,maxX-minX),(mapBottom-100)/Math.max(4,maxZ-minZ));for(var p:points)positions.put(p.id,new double[]{(mapRight+14)/2.0+(p.x-(minX+maxX)/2)*scale,(36+mapBottom)/2.0+(p.z-(minZ+maxZ)/2)*scale});}
  }
  /**
   * A failed action leaves its message as status and skips the rebuild, so the screen stays open
   * with its current widgets.
   */
  private void edit(Consumer<WaypointGroup> change){draft.updateGroup(groupId,change);} private void run(Runnable action){try{action.run();rebuildWidgets();}catch(RuntimeException e){status=e.getMessage();}}
  /**
   * Only a visible point from the loaded list can be queued; otherwise the thrown message reaches
   * the status line through run.
   */
  private void queueStart(){var point=points.stream().filter(p->p.id.equals(selected)&&p.visible).findFirst().orElseThrow(()->new IllegalArgumentException("Select an enabled point first."));start.accept(groupId,point.id);status="After Save: start at "+point.name;}
  /**
   * Picks the projected point with the smallest squared distance under 100, so within 10 px; a
   * click far from all points falls through to the parent handler.
   */
  @Override public boolean menuMouseClicked(MouseButtonEvent event,boolean doubleClick){if(event.button()==0&&event.x()>14&&event.x()<mapRight&&event.y()>36&&event.y()<mapBottom){String best="";double distance=100;for(var e:positions.entrySet()){double d=Math.pow(e.getValue()[0]-event.x(),2)+Math.pow(e.getValue()[1]-event.y(),2);if(d<distance){distance=d;best=e.getKey();}}if(!best.isBlank()){selected=best;var p=draft.snapshot().waypoint(best).orElseThrow();status=p.name+" · "+p.position().compact()+(p.visible?"":" · disabled");return true;}}return super.menuMouseClicked(event,doubleClick);}
  /**
   * Wheel input right of the map moves the options by one row per notch whatever the delta size;
   * the rebuild clamps the result.
   */
  @Override public boolean menuMouseScrolled(double mouseX,double mouseY,double horizontal,double vertical){if(mouseX>mapRight){scroll-=(int)Math.signum(vertical);rebuildWidgets();return true;}return super.menuMouseScrolled(mouseX,mouseY,horizontal,vertical);}
  /**
   * Segments join only visible points in list order, wrapping to the first when looping; an
   * arrowhead is drawn 58% along segments longer than 14 px, 5 px back and 3 px to each side. Stop
   * numbers count every non-path point, disabled ones included, and only stops up to 48 (or the
   * selected one) are labelled. The first point is green when visible.
   */
  @Override public void extractMenuRenderState(GuiGraphicsExtractor g,int mouseX,int mouseY,float partialTick){WaypointGroup group=group();var p=WaypointUi.palette();WaypointUi.frame(g,width,height,group.name,readOnly?"READ-ONLY PREVIEW":"ROUTE WORKBENCH · draft");g.fill(14,34,mapRight,mapBottom,p.slot);for(int x=30;x<mapRight;x+=24)g.fill(x,36,x+1,mapBottom,p.header);for(int y=50;y<mapBottom;y+=24)g.fill(15,y,mapRight,y+1,p.header);g.text(font,"N ↑   X / Z",22,42,p.muted,false);var visible=points.stream().filter(q->q.visible).toList();for(int i=0;i<visible.size()-(group.loopRoute?0:1);i++){double[] a=positions.get(visible.get(i).id),b=positions.get(visible.get((i+1)%visible.size()).id);WaypointUi.line(g,a[0],a[1],b[0],b[1],0xFF426E70);double l=Math.hypot(b[0]-a[0],b[1]-a[1]);if(l>14){double u=(b[0]-a[0])/l,v=(b[1]-a[1])/l,ax=a[0]+(b[0]-a[0])*.58,ay=a[1]+(b[1]-a[1])*.58;WaypointUi.line(g,ax,ay,ax-5*u-3*v,ay-5*v+3*u,p.highlight);WaypointUi.line(g,ax,ay,ax-5*u+3*v,ay-5*v-3*u,p.highlight);}}int stopNumber=0;for(int i=0;i<points.size();i++){var q=points.get(i);double[] pos=positions.get(q.id);int gx=(int)pos[0],gy=(int)pos[1];if(!q.isPathNode())stopNumber++;if(q.id.equals(selected))g.fill(gx-5,gy-5,gx+6,gy+6,p.text);int r=q.isPathNode()?1:3;g.fill(gx-r,gy-r,gx+r+1,gy+r+1,q.visible?(i==0?0xFF55FF99:p.accent):0xFF55555D);if(!q.isPathNode()&&(stopNumber<=48||q.id.equals(selected)))g.text(font,Integer.toString(stopNumber),gx+5,gy-4,p.text,false);}long stops=visible.stream().filter(q->!q.isPathNode()).count();double length=WaypointRouteTools.length(visible,group.loopRoute);String stats=stops+" stops · "+Math.round(length)+" blocks"+(group.loopRoute?" / lap":"");g.text(font,font.plainSubstrByWidth(stats,mapRight-30),22,mapBottom-23,p.text,false);String note=readOnly?"Preview only · not enabled":!group.visible?"Route is disabled":overlapCount>0?overlapCount+" repeated locations":"Straight connections";g.text(font,font.plainSubstrByWidth(note,mapRight-30),22,mapBottom-12,p.muted,false);super.extractMenuRenderState(g,mouseX,mouseY,partialTick);g.text(font,font.plainSubstrByWidth(status,width-28),14,height-46,p.muted,false);}
  /**
   * Leaving returns to the parent; edits already made stay in the draft.
   */
  @Override public void onClose(){minecraft.setScreen(parent);} private static String on(boolean value){return value?"ON":"OFF";}
}
