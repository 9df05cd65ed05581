/*
 * Maps an entity to a value through an ordered list of layers, each tied to an entity set with one
 * value for members and one for others. The first layer giving a non-null value wins, so a layer
 * whose negative value is still the default null passes non-members on to later layers.
 * Non-entities, and entities no layer decides, get null; the default value appears only in the
 * text form.
 */
package hu.welrera.utils;

import hu.welrera.entity.EntityGroup;
import hu.welrera.entity.EntitySet;
import hu.welrera.util.RequirementValueSet;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;

public class EntityFilter extends RequirementValueSet{
	private ArrayList<Layer> layers = new ArrayList<EntityFilter.Layer>();
	/**
	 * Layer does not override equals, so this drops the same instance before appending; re-adding
	 * a layer moves it to last place, the lowest precedence.
	 */
	public void addLayer(Layer l){
		if(layers.contains(l)) layers.remove(l);
		layers.add(l);
	}
	@Override public Object getValueFor(Object o) {
		return (o instanceof Entity) ? getValueFor((Entity)o) : null;
	}
	public Object getValueFor(Entity e) {
		Object val = null;
		for(Layer layer : layers){ 
			val = layer.getValueFor(e);
			if(val != null) return val;
		}
		return null;
	}
	
	public static class Layer{
		private Object yes = true;
		private Object no = null;
		public Object getPositiveValue() { return yes; }
		public String toText(){ return new StringBuilder("ON/OFF(").append(set.toText()).append(")").toString(); }
		public Object getNegativeValue() { return no; }
		public void setPositiveValue(Object val) { yes = val; }
		public void setNegativeValue(Object val) { no = val; }
		private EntitySet set;
		public Layer(EntitySet group){
			set = group;
		}
		public EntitySet getSet() { return set; }
		public void setSet(EntitySet set) { this.set = set; }
		public Object getValueFor(Entity e) {
			return set.contains(e) ? yes : no;
		}
		
		@Deprecated 
		public static Layer parseLayer(String string){
			Matcher M = PATTERN.matcher(string);
			if(M.matches()){
				if(M.group(1).equalsIgnoreCase("eG")){
					EntityGroup group = null; 
					try{ group = EntityGroup.valueOf(M.group(3).toUpperCase()); }catch(Throwable t){ }
					if(group != null) return new Layer(group);
				} else if(M.group(1).equalsIgnoreCase("p")){
					String[] names = M.group(3).split(",");
					EntitySet.PlayerSet playerSet = new EntitySet.PlayerSet();
					for(String name : names){
						playerSet.add(name.trim());
					}
					return new Layer(playerSet);
				} else if(M.group(1).equalsIgnoreCase("pG")){
					Bukkit.getConsoleSender().sendMessage("[§eZure§r] §ePlayer groups are not in use yet.");
				} else if(M.group(1).equalsIgnoreCase("a")){
					Bukkit.getConsoleSender().sendMessage("[§eZure§r] §eAccess levels as groups are not in use yet.");
				}
			}
			return null;
		}
		
		public static final  Pattern PATTERN = Pattern.compile("(?i)(?:([\\w]+)(\\(([\\w:, ]+)\\))?)");
	}
	
	@Deprecated
	public static final Object NOT_CONTAINED = null;
	
   @Deprecated
   public String toText(){
      String data = "";
      for(Layer l : layers){ data += ' ' + l.toText(); }
      // NOT_CONTAINED is null, so the default value is appended only when it has been set.
      if(defaultValue != NOT_CONTAINED) data += defaultValue;
      return data;
   }
   @Override
   public String toString(){ return new StringBuilder("EntityFilter{").append(toText()).append("}").toString(); }
	
	
	

}
