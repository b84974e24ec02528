/*
 * Builds a file-to-file import graph from each model's CodigoFileTraits, then fails on any cycle.
 * Structures add edges to their parent and member targets, lists to their member, and maps to
 * their key and value, with same-file references dropped. Once every model has been visited, onEnd
 * runs a depth-first search from each importing file. It throws ModelValidationException with the
 * cycle path, so edges added after onEnd are never checked.
 */
package com.amazon.coral.model.validation;

import com.amazon.coral.model.AbstractModelVisitor;
import com.amazon.coral.model.CodigoFileTraits;
import com.amazon.coral.model.ListModel;
import com.amazon.coral.model.MapModel;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.Model.Id;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.ReferenceModel;
import com.amazon.coral.model.StructureModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Identifies cyclic dependencies on Codigo files by struct/union/enums. This is relatively primitive and compute
 * intensive.
 */
class CodigoImportCycleValidator extends AbstractModelVisitor {
    /**
     * Resolves parent and reference-target ids to models so their files can be read.
     */
    private final ModelIndex modelIndex;

    /**
     * codigoFile --&gt; direct imported files
     */
    private final Map<String, Set<String>> directDependencies = new HashMap<String, Set<String>>();

    /**
     * Map: codigoFile --&gt; transitively imported files
     */
    private final Map<String, Set<String>> transitiveDependencies = new HashMap<String, Set<String>>();
    /**
     * codigoFile --&gt; files that depend on it
     */
    private final Map<String, Set<String>> reverseTransitiveDependencies = new HashMap<String, Set<String>>();

    public CodigoImportCycleValidator(ModelIndex modelIndex) {
        // A null index fails at once with an IllegalArgumentException carrying no message.
        if (modelIndex == null) {
            throw new IllegalArgumentException();
        }
        this.modelIndex = modelIndex;
    }


    @Override
    public void onStructureModel(StructureModel model) {
        // A parent in another file counts as an import, the same as a member type.
        if (!model.getParent().equals(Id.NONE)) {
            Model parentModel = modelIndex.getModel(model.getParent());
            addDep(model, parentModel);
        }
        for (CharSequence memberName : model.getMemberNames()) {
            ReferenceModel refModel = model.getMemberModel(memberName);
            // Uses the reference's target, so the edge points at the file of the member's type.
            Model targetModel = modelIndex.getModel(refModel.getTarget());
            addDep(model, targetModel);
        }
    }

    @Override
    public void onListModel(ListModel model) {
        Model memberModel = modelIndex.getModel(model.getMemberModel().getTarget());
        addDep(model, memberModel);
    }

    @Override
    public void onMapModel(MapModel model) {
        Model keyModel = modelIndex.getModel(model.getKeyModel().getTarget());
        Model valueModel = modelIndex.getModel(model.getValueModel().getTarget());
        addDep(model, keyModel);
        addDep(model, valueModel);
    }

    /*
     * This method is only implemented in order to do the dependency traversal after all of the models have been
     * visited.
     */
    @Override
    public void onEnd(ModelIndex index) {
        // visited holds only the current path, not every node seen, and nothing is memoized.
        // Shared subgraphs are walked again from each start file, which is what makes this costly.
        List<String> visited = new LinkedList<String>();
        for (String v : directDependencies.keySet()) {
            dfs(v, visited);
        }
    }

    private void addDep(Model srcModel, Model trgModel) {
        // Reads the file name from each model's CodigoFileTraits; the edge runs from the referring
        // model's file to the referenced model's file.
        String source = srcModel.getTraits(CodigoFileTraits.class).getFile();
        String target = trgModel.getTraits(CodigoFileTraits.class).getFile();
        addDep(source, target);
    }

    private void addDep(String source, String target) {
        /* References within the same file are not recorded as imports */
        if (source.equals(target)) {
            return;
        }
        Set<String> deps = directDependencies.get(source);
        // Creates the set on first use; because it is a Set, repeated references between the same
        // two files make one edge.
        if (deps == null) {
            deps = new HashSet<String>();
            directDependencies.put(source, deps);
        }
        deps.add(target);
    }

    private void dfs(String current, List<String> visited) {
        int idx = visited.indexOf(current);
        if (idx != -1) {
            // With a→b and b→a, dfs(a) reaches path [a, b], then meets a at index 0, giving the
            // cycle [a, b, a]. Adding through the subList view appends to visited, but the
            // exception follows at once.
            List<String> cycle = visited.subList(idx, visited.size());
            cycle.add(current);
            throw new ModelValidationException("Cyclic import dependency containing codigo file: \"" + current
                    + "\".  You may need to adjust your CodigoDirTraits and CodigoFileTraits." + "  Cycle was: "
                    + cycle);
        }

        visited.add(current);
        for (String dependency : getDependencies(current)) {
            dfs(dependency, visited);
        }
        // Popping the path after exploring lets sibling branches reach the same file without a
        // false cycle: with a→b, a→c and b→c, c is walked twice and no error is raised.
        visited.remove(visited.size() - 1);
    }

    /**
     * Files that are only import targets have no entry, so they return an empty set and the search
     * stops there.
     */
    private Set<String> getDependencies(String file) {
        if (directDependencies.containsKey(file)) {
            return directDependencies.get(file);
        } else {
            return Collections.emptySet();
        }
    }
}
