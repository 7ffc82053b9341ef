// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.trackselection.DefaultTrackSelector): keeps the disabled
// renderers and the chosen track group per renderer; the stand-in player decodes nothing, so they change no output.
package com.google.android.exoplayer2.trackselection;

import android.util.SparseArray;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.HashSet;
import java.util.Set;

public class DefaultTrackSelector extends MappingTrackSelector {

    final TrackSelection.Factory adaptiveTrackSelectionFactory;
    private Parameters parameters = new Parameters(new HashSet<>());
    private final SparseArray<SelectionOverride> overrides = new SparseArray<>();

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public ParametersBuilder buildUponParameters() {
        return new ParametersBuilder(parameters.disabledRenderers);
    }

    public final void setRendererDisabled(int rendererIndex, boolean disabled) {
        setParameters(buildUponParameters().setRendererDisabled(rendererIndex, disabled).build());
    }

    /** The override applies to the given groups of the renderer. */
    public final void setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
        // Ignores groups and keeps one override per renderer; ExoPlayer stores overrides per
        // renderer and TrackGroupArray and applies one only while those groups are current.
        overrides.put(rendererIndex, override);
    }

    public final void clearSelectionOverrides(int rendererIndex) {
        overrides.remove(rendererIndex);
    }

    /**
     * Holds only the disabled renderers; ExoPlayer's Parameters also carry language, size and
     * bitrate preferences.
     */
    public static final class Parameters {
        final Set<Integer> disabledRenderers;

        Parameters(Set<Integer> disabledRenderers) {
            this.disabledRenderers = disabledRenderers;
        }
    }

    public static final class ParametersBuilder {
        private final Set<Integer> disabledRenderers;

        ParametersBuilder(Set<Integer> disabledRenderers) {
            this.disabledRenderers = new HashSet<>(disabledRenderers);
        }

        public ParametersBuilder setRendererDisabled(int rendererIndex, boolean disabled) {
            if (disabled) disabledRenderers.add(rendererIndex);
            else disabledRenderers.remove(rendererIndex);
            return this;
        }

        public Parameters build() {
            return new Parameters(disabledRenderers);
        }
    }

    /** Selects tracks of one group of a renderer. */
    public static final class SelectionOverride {
        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            this.tracks = tracks;
        }
    }
}
