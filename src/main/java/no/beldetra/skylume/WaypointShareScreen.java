/*
 * Imports and exports waypoints as text against a draft WaypointService. Import works in two
 * steps: the first press parses the text field into a preview store and the second appends it to
 * the draft and returns to the parent. Any change to the text, island, override or sort setting
 * drops the preview. The scrolling list shows the draft with selection checkboxes, or the preview,
 * whose group rows open a read-only route view. Export copies the selected points in one of three
 * formats, asking first when Skyblocker's whole-block format would round coordinates.
 */
package no.beldetra.skylume;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.state.ClientThreadExecutor;
import no.beldetra.skylume.waypoints.Waypoint;
import no.beldetra.skylume.waypoints.WaypointGroup;
import no.beldetra.skylume.waypoints.WaypointIslands;
import no.beldetra.skylume.waypoints.WaypointService;
import no.beldetra.skylume.waypoints.WaypointSource;
import no.beldetra.skylume.waypoints.WaypointStore;
import no.beldetra.skylume.waypoints.WaypointTransfer;

public final class WaypointShareScreen extends SkyLumeMenuScreen implements TooltipScrollOwnerScreen {
  /**
   * selected holds waypoint ids and selectedGroups group ids chosen for export.
   */
  private final Screen parent; private final WaypointService draft; private final Set<String> selected=new HashSet<>();
  private final Set<String> selectedGroups=new HashSet<>(); private String island; private String text=""; private String status="Select points to export, or paste a route to import.";
  /**
   * format indexes the three export names: 0 native, 1 Skyblocker, 2 Coleweight. A non-null
   * preview switches the screen into import mode.
   */
  private boolean override, sort; private int format; private WaypointStore preview; private int scroll;

  /**
   * Every draft point and group starts selected, so Copy selected exports everything until the
   * user deselects.
   */
  public WaypointShareScreen(Screen parent,WaypointService draft,String island){super(Component.literal("Import / export waypoints"));this.parent=parent;this.draft=draft;this.island=island;draft.snapshot().waypoints().forEach(w->selected.add(w.id));draft.snapshot().groups().forEach(g->selectedGroups.add(g.id));}
  @Override protected void initMenu(){
    // Typing clears the preview so Apply can never append data parsed from older text.
    int w=width-28; var field=new EditBox(font,14,32,w-69,20,Component.literal("Waypoint data"));field.setMaxLength(2_097_152);field.setValue(text);field.setResponder(value->{text=value;preview=null;});addRenderableWidget(field);
    button(width-79,32,65,"Paste",()->{text=minecraft.keyboardHandler.getClipboard();preview=null;rebuildWidgets();});
    button(14,57,w/2-3,"Island: "+WaypointIslands.name(island),()->{var choices=new ArrayList<UtilityChoiceScreen.Choice>();WaypointIslands.NAMES.forEach((id,name)->choices.add(new UtilityChoiceScreen.Choice(id,name)));minecraft.setScreen(new UtilityChoiceScreen(this,"Import / export island",choices,id->{island=id;preview=null;}));});
    button(20+w/2,57,w/2-6,override?"Override island: ON":"Override island: OFF",()->{override=!override;preview=null;rebuildWidgets();});
    button(14,82,w/2-3,sort?"Natural sort: ON":"Keep route order",()->{sort=!sort;preview=null;rebuildWidgets();});
    // Parsing uses the current island, override and sort settings; a parse error sets status and
    // leaves the screen in non-preview mode.
    button(20+w/2,82,w/2-6,preview==null?"Preview import":"Apply import",()->{try{if(preview!=null){WaypointTransfer.append(draft,preview);minecraft.setScreen(parent);return;}preview=WaypointTransfer.read(text,System.currentTimeMillis(),island,override,sort);status=preview.waypoints.size()+" points / "+preview.groups.size()+" groups. Apply to add them to your draft.";}catch(RuntimeException e){status=e.getMessage();preview=null;}rebuildWidgets();});
    // In preview mode this only rebuilds; its label serves as a hint.
    button(14,108,(w-6)/2,preview==null?"Select all":"Import preview · click a group",()->{if(preview==null){draft.snapshot().waypoints().forEach(p->selected.add(p.id));draft.snapshot().groups().forEach(g->selectedGroups.add(g.id));}rebuildWidgets();});
    button(20+(w-6)/2,108,(w-6)/2,preview==null?"Select none":"Clear preview",()->{if(preview!=null)preview=null;else{selected.clear();selectedGroups.clear();}rebuildWidgets();});
    // Each group row is followed by its points in routeOrder; points with a blank or unknown group
    // id come last with a null group.
    record Row(WaypointGroup group,Waypoint point){} var rows=new ArrayList<Row>(); var listed=preview==null?draft.exportStore():preview; for(var group:listed.groups){rows.add(new Row(group,null));listed.waypoints.stream().filter(p->p.groupId.equals(group.id)).sorted(Comparator.comparingInt(p->p.routeOrder)).forEach(p->rows.add(new Row(group,p)));} listed.waypoints.stream().filter(p->p.groupId.isBlank()||listed.groups.stream().noneMatch(g->g.id.equals(p.groupId))).forEach(p->rows.add(new Row(null,p)));
    // Rows are 23 px high and the count can be 0 on a short screen; for example height 400 gives 8
    // rows.
    int visible=Math.max(0,(height-216)/23);scroll=Math.clamp(scroll,0,Math.max(0,rows.size()-visible));
    for(int i=scroll;i<Math.min(rows.size(),scroll+visible);i++){var row=rows.get(i);var point=row.point;var group=row.group;boolean on=point==null?selectedGroups.contains(group.id):selected.contains(point.id);String label=(preview!=null?"+ ":on?"[✓] ":"[ ] ")+(point==null?group.name+" — "+WaypointIslands.name(group.island):"  "+point.name+"   "+point.position().compact());button(14,136+(i-scroll)*23,w,label,()->{
      // The preview is viewed through a separate service restored from a copy with a no-op start
      // callback, so inspecting it changes neither the draft nor the preview; point rows do
      // nothing in preview.
      if(preview!=null){if(group!=null){var inspection=new WaypointService(ClientThreadExecutor.direct());inspection.restore(preview.copy());minecraft.setScreen(new WaypointRouteScreen(this,inspection,group.id,(id,startId)->{}).readOnly());}return;}
      // Set.add returning false means the id was present, so it is removed. A group toggle sets or
      // clears all of that group's draft points, while a point toggle leaves the group's state
      // alone.
      if(point!=null){if(!selected.add(point.id))selected.remove(point.id);}else{boolean groupOn=selectedGroups.add(group.id);if(!groupOn)selectedGroups.remove(group.id);for(var p:draft.snapshot().waypoints())if(p.groupId.equals(group.id)){if(groupOn)selected.add(p.id);else selected.remove(p.id);}}rebuildWidgets();});}
    button(14,height-73,w/2-3,"Export: "+(new String[]{"SkyLume V2","Skyblocker V1","Coleweight / SkyHanni"})[format],()->{format=(format+1)%3;rebuildWidgets();});
    button(20+w/2,height-73,w/2-6,"Copy selected",this::export);button(14,height-48,w,"Back to editor",this::onClose);
  }
  /**
   * History is emptied and LOCATOR points are never exported. A group is kept when selected or
   * when any exported point belongs to it. The confirm screen returns here whether or not the copy
   * runs.
   */
  private void export(){var store=draft.exportStore();store.history=List.of();store.waypoints=store.waypoints.stream().filter(p->selected.contains(p.id)&&p.source!=WaypointSource.LOCATOR).toList();store.groups=store.groups.stream().filter(g->selectedGroups.contains(g.id)||store.waypoints.stream().anyMatch(p->p.groupId.equals(g.id))).toList();Runnable copy=()->{try{minecraft.keyboardHandler.setClipboard(format==1?WaypointTransfer.exportSkyblocker(store,island):format==2?WaypointTransfer.exportColeweight(store):WaypointTransfer.exportNative(store));status="Copied "+store.waypoints.size()+" points."+(format==2?" Names / RGB / coordinates only; no island or visibility.":"");}catch(RuntimeException e){status=e.getMessage();}};if(format==1&&WaypointTransfer.needsBlockRounding(store))minecraft.setScreen(new ConfirmScreen(ok->{if(ok)copy.run();minecraft.setScreen(this);},Component.literal("Export as block coordinates?"),Component.literal("Skyblocker uses whole blocks. Decimals are rounded down (−1.5 → −2). Your original points are unchanged.")));else copy.run();}
  /**
   * Wheel input over the list moves it three rows per notch; initMenu clamps the result.
   */
  @Override public boolean menuMouseScrolled(double mouseX,double mouseY,double horizontal,double vertical){if(mouseY>130&&mouseY<height-78){scroll-=(int)Math.signum(vertical)*3;rebuildWidgets();return true;}return super.menuMouseScrolled(mouseX,mouseY,horizontal,vertical);}
  @Override public void extractMenuRenderState(GuiGraphicsExtractor g,int mouseX,int mouseY,float partialTick){WaypointUi.frame(g,width,height,"Share waypoints","IMPORT PREVIEW · EXPORT SELECTION");super.extractMenuRenderState(g,mouseX,mouseY,partialTick);g.text(font,font.plainSubstrByWidth(status,width-28),14,height-18,0xFFFFCE72,false);}
  /**
   * The helper reuses the button text as its tooltip.
   */
  @Override public void onClose(){minecraft.setScreen(parent);} private void button(int x,int y,int w,String text,Runnable a){addRenderableWidget(WaypointUi.button(x,y,w,text,text,a));}
}
