/*
 * Builds an in-memory tree of modules, each module's topics and each topic's concepts from a
 * nested JSON object, and finds topics in that tree by numeric ID. CreateMap descends
 * ModulesTopicsConcepts, then Modules[0].Module, and every lower level repeats that shape: a
 * wrapper array whose first element holds the child array (Topics[0].Topic, then
 * Concepts[0].Concept). The node classes are Serializable, so a built list can be passed wherever
 * Java serialization is used.
 */
package com.jallatro.testcentermobileapp.BL;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleConceptTopicMaping {
    public static class Module implements Serializable {
        public String Name;
        public String GUID;
        public String Code;
        public int ID;

        /**
         * Always a list, never null, for modules built by CreateMap; it is empty when the JSON has
         * no topics.
         */
        public ArrayList<Topic> arrTopics;
    }

    public static class Topic implements Serializable {
        public String Name;
        public String GUID;
        public String Code;
        public int ID;

        public ArrayList<Concept> arrConcepts;
    }

    public static class Concept implements Serializable {
        public String Name;
        public String GUID;
        public String Code;
        public int ID;

        public String LessonGUID;
    }


    /**
     * Linear search through every module's topics, returning the first topic with a matching ID,
     * or null when none matches or the list is empty.
     */
    public static Topic findTopic(int topicID, ArrayList<Module> arrayList) {
       for (Module m : arrayList) {
           for (Topic t : m.arrTopics) {
               if (t.ID == topicID) {
                   return t;
               }
           }
       }
        return null;
    }

    /**
     * Same search, but returns the module that owns the topic; if the ID appears in several
     * modules, the first in list order wins.
     */
    public static Module findModuleForTopic(int topicID, ArrayList<Module> arrayList) {
        for (Module m : arrayList) {
            for (Topic t : m.arrTopics) {
                if (t.ID == topicID) {
                    return m;
                }
            }
        }
        return null;
    }

    public static ArrayList<Module> CreateMap(JSONObject obj)
    {
        // The input must hold ModulesTopicsConcepts as a JSON object for the lookups below to run.
        JSONObject mtcobj = obj.optJSONObject("ModulesTopicsConcepts");

        ArrayList<Module> oList = new ArrayList<>();
        JSONArray arrPages = mtcobj.optJSONArray("Modules");

        // Each missing level returns an empty list rather than null, so callers can iterate the
        // result directly.
        if (arrPages == null)
            return oList;

        // Only the first wrapper element is read; any further elements are ignored.
        JSONObject oObj = arrPages.optJSONObject(0);

        if (oObj == null)
            return oList;

        JSONArray arrModule  = oObj.optJSONArray("Module");

        if (arrModule == null) {
            return oList;
        }

        for (int i = 0; i < arrModule.length(); i++) {
            JSONObject oObject = arrModule.optJSONObject(i);
            oList.add(GenerateModule(oObject));
        }

        return oList;
    }

    private static Module GenerateModule(JSONObject object) {
        Module module = new Module();
         // Uses single-argument URLDecoder.decode with the platform default charset, so
         // "Unit+1%3A" becomes "Unit 1:". A missing strTabName gives "", and a missing ID gives 0.
         module.Name = URLDecoder.decode(object.optString("strTabName"));
         module.GUID = object.optString("GUID");
         module.Code = object.optString("Code");
         module.ID = object.optInt("ID");
         module.arrTopics = new ArrayList<>();

        JSONArray arrPages = object.optJSONArray("Topics");

        if (arrPages != null) {
            // Same first-element wrapper rule as CreateMap; any missing level leaves arrTopics
            // empty.
            JSONObject oObj = arrPages.optJSONObject(0);
            if (oObj != null) {
                JSONArray arrModule  = oObj.optJSONArray("Topic");
                if (arrModule != null) {
                    for (int i = 0; i < arrModule.length(); i++) {
                        JSONObject oObject = arrModule.optJSONObject(i);
                        module.arrTopics.add(GenerateTopic(oObject));
                    }
                }
            }
        }

        return module;
    }

    private static Topic GenerateTopic(JSONObject object) {
        Topic topic = new Topic();
        topic.Name = URLDecoder.decode(object.optString("strTabName"));
        topic.GUID = object.optString("GUID");
        topic.Code = object.optString("Code");
        topic.ID = object.optInt("ID");
        topic.arrConcepts = new ArrayList<>();

        JSONArray arrPages = object.optJSONArray("Concepts");

        if (arrPages != null) {
            // Concepts follow the same wrapper shape; any missing level leaves arrConcepts empty.
            JSONObject oObj = arrPages.optJSONObject(0);
            if (oObj != null) {
                JSONArray arrModule  = oObj.optJSONArray("Concept");
                if (arrModule != null) {
                    for (int i = 0; i < arrModule.length(); i++) {
                        JSONObject oObject = arrModule.optJSONObject(i);
                        topic.arrConcepts.add(GenerateConcept(oObject));
                    }
                }
            }
        }

        return topic;
    }

    private static Concept GenerateConcept(JSONObject object) {
        Concept concept = new Concept();
        concept.Name = URLDecoder.decode(object.optString("strTabName"));
        concept.GUID = object.optString("GUID");
        concept.Code = object.optString("Code");
        concept.ID = object.optInt("ID");
        // Stays "" unless a non-empty Lesson array is present; only its first entry is kept.
        concept.LessonGUID = "";

        JSONArray arrModule  = object.optJSONArray("Lesson");
        if (arrModule != null && arrModule.length() > 0) {
            concept.LessonGUID = arrModule.opt(0).toString();
        }

        return concept;
    }
}
