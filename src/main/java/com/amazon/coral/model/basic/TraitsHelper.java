package com.amazon.coral.model.basic;

import com.amazon.coral.model.EnumJavaTraits;
import com.amazon.coral.model.HttpErrorTraits;
import com.amazon.coral.model.Traits;

import java.util.Iterator;
import java.util.Map;

/**
 * Provides supporting methods for traits.
 *
 */
public final class TraitsHelper {

    /**
     * Holds static helpers only; construction always fails.
     */
    private TraitsHelper() {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Tells whether traits of the given type are excluded from comparing traits.
     * 
     * @param klass to check
     * @return true if the traits of the class should be excluded from equals
     */
    public static boolean isExcluded(final Class<?> klass) {
        // Traits of these two types never affect model equality.
        return HttpErrorTraits.class.equals(klass) ||
               EnumJavaTraits.class.equals(klass);
    }

    /**
    * Compares two maps that have class to traits objects mapped within them.
    * @param a object to compare
    * @param b object to compare
    * @return true if objects in one map are equivalent to objects in another
    *          map as determined by their equals method.
    */
    public static boolean compareTraits(
        Map<Class<? extends Traits>, Traits> a,
        Map<Class<? extends Traits>, Traits> b){

        // The check runs both ways, so a traits type present only in b is caught too. Excluded
        // types are skipped in both directions.
        return doCompare(a,b) && doCompare(b,a);
    }

    private static boolean doCompare(
        Map<Class<? extends Traits>, Traits> a,
        Map<Class<? extends Traits>, Traits> b){

        // A ClassCastException or NullPointerException from the maps or from equals makes the maps
        // unequal instead of propagating.
        try {
            Iterator<Map.Entry<Class<? extends Traits>, Traits>> iter =
                a.entrySet().iterator();
            while(iter.hasNext()){
                Map.Entry<Class<? extends Traits>, Traits> e = iter.next();
                Class<? extends Traits> k = e.getKey();

                // ignore traits we should exclude
                if (isExcluded(k)) {
                    continue;
                }
                
                // compare traits
                Traits v = e.getValue();
                
                // A null value matches only a key in b that also maps to null; a key missing from
                // b does not count.
                if(v == null){
                    if (!(b.get(k) == null && b.containsKey(k))) {
                        return false;
                    }
                }
                else if(!v.equals(b.get(k))){
                    return false;
                }
            }
        }
        catch (ClassCastException e) {
            return false;
        }
        catch (NullPointerException e) {
            return false;
        }

        return true;
    }
}
