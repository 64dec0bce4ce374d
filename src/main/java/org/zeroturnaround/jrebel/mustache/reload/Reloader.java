package org.zeroturnaround.jrebel.mustache.reload;

import com.github.mustachejava.Code;
import com.github.mustachejava.Mustache;
import com.github.mustachejava.codes.DefaultCode;
import com.github.mustachejava.codes.DefaultMustache;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Collections;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.jrebel.mustache.model.JrDefaultMustacheFactory;
import org.zeroturnaround.jrebel.mustache.model.MustacheMap;
import org.zeroturnaround.jrebel.mustache.model.MustacheSignature;

public class Reloader {

    public static final Logger log = LoggerFactory.getLogger("Mustache");

    public static void reload(Mustache m) throws Exception {
        try {
            MustacheSignature sig = MustacheMap.get(m);
            // Mustaches that were never registered are skipped without error.
            if (sig == null) {
                log.trace("No signature found for mustache: '{}'. Ignoring the unknown mustache.", m);
                return;
            }
            if (!sig.hasChanged()) {
                return;
            }
            // record the change, so later checks see it only after another edit
            sig.updateTimestamp();
            if (log.isEnabled()) {
                log.infoEcho("Reloading Mustache: '{}' from resource: '{}'.",
                        new String[]{String.valueOf(m), String.valueOf(sig.getResource())});
            }
            
            JrDefaultMustacheFactory factory = (JrDefaultMustacheFactory)sig.getFactory();
            // compile a fresh copy and move its state into the existing instance
            Mustache newM = factory.compileSilently(sig.getResource());
            transplantMustache(m, newM);
        } catch (Exception e) {
            log.error(e);
        }
    }

    public static void reload(Code c) throws Exception {
        // Any Code that is not a Mustache is ignored.
        if (c instanceof Mustache) {
            reload((Mustache)c);
        }
    }

    private static void transplantMustache(Object m, Object newM) throws Exception {
    	// Replacing is done on a per class basis: replace the declared fields of
    	// DefaultCode first, then those of DefaultMustache.
       
    	transplantObject(DefaultCode.class, m, newM);
    	transplantObject(DefaultMustache.class, m, newM);
    }

    private static void transplantObject(Class k, Object o, Object newO) throws Exception {
    	transplantObject(k, o, newO, Collections.EMPTY_LIST);
    }
    
    /**
     * getDeclaredFields returns only the fields that class itself declares, so each class in the
     * hierarchy needs its own pass.
     */
    private static void transplantObject(Class k, Object o, Object newO, Collection excludes) throws Exception {
    	Field[] fields = k.getDeclaredFields();
    	for (int i=0; i<fields.length; i++) {
    		Field f = fields[i];
    		// Static fields are shared by all instances and are left alone. Names in excludes are
    		// also kept.
    		if (!Modifier.isStatic(f.getModifiers()) && !excludes.contains(f.getName())) {
        		f.setAccessible(true);
    			// replaces the fields inside an object with the values from the other
    			f.set(o, f.get(newO));
    		}
    	}
    }
    
}
