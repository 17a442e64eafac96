package com.peldanex.core;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * VisibilityList - Dynamic visibility list used for sorting
 * and storing polygons before rendering, with sorting
 * algorithms based on a histogram based spatial partition or quicksort
 */

final class VisibilityList implements Serializable {

	private int pivotIndex;

	Object3D[] items = null;
	int[] itemIds = null;
	float[] depths = null;

	long lastSortFrame = -1;
	int capacity = 0;
	int size = 0;
	private int overflowCount = 0;
	private int maxLayer = 0;
	int[] layers = null;
	int[] itemTags = null;
	
	private ArrayList pending = new ArrayList();

	/**
	 * Constructor
	 * 
	 * @param capacity
	 */

	VisibilityList(int capacity) {
		// Every array holds capacity + 1 slots because size starts at -1 and add() can fill index
		// capacity, so valid entries are 0..size inclusive.
		items = new Object3D[capacity + 1];
		itemIds = new int[capacity + 1];
		itemTags = new int[capacity + 1];
		depths = new float[capacity + 1];
		layers = new int[capacity + 1];
		this.capacity = capacity;
		// -1 marks an empty list; size is the index of the last entry, not a count.
		size = -1;
	}

	/**
	 * Queue an item whose polygons are loaded on the next flush
	 * 
	 * @param item
	 */
	
	final synchronized void register(Object3D item) {
		// A duplicate registration is dropped, so each item loads its polygons at most once per
		// flush.
		if (!pending.contains(item))
			pending.add(item);
	}

	
	/**
	 * Reset the visibility list
	 */
	final void reset() {
		size = -1;
		maxLayer = 0;
	}

	/**
	 * Clear the visibility list
	 */
	final void clearAll() {
		reset();
		for (int i = 0; i < capacity; i++)
			items[i] = null;
	}
	
	private int[] histo = new int[30];

	/**
	 * Add an item to the visibility list
	 * 
	 * @param item
	 * @param depth
	 * @param tag
	 * @param p
	 */
	final void add(Object3D item, float depth, int tag, Polygon p) {

		// size is an index, so this admits up to capacity + 1 entries before overflow; further
		// adds are dropped and only counted.
		if (size < capacity) {
			int id = p.getId();
			// Layers are stored one lower than Polygon reports them, and maxLayer tracks the
			// largest stored value.
			int layer = p.getLayer() - 1;

			size++;
			if (layer > maxLayer)
				maxLayer = layer;
			layers[size] = layer;

			items[size] = item;
			itemIds[size] = id;
			// Add on the item's base depth
			float adjustedDepth = item.sortKey + depth;
			// Inverted items store 1000000 minus their depth, so an adjusted depth of 10 sorts as
			// 999990.
			if (item.hasIndex)
				depths[size] = 1000000f - adjustedDepth;
			else
				depths[size] = adjustedDepth;
			itemTags[size] = tag;

		} else {
			
			// List is full - warn the user once
			
			if(overflowCount == 0)
				Logger.log("You've exceeded the configured instance " 
					+ "limit for the visibility list. Consider adjusting Config.maxPolysVisible!", 1);
			overflowCount++;
			
		}

	}
	
	/**
	 * Flush the pending items, loading the polygons of every item flagged for loading
	 */
	
	synchronized final void flush() {
		// This local size shadows the field and counts pending items only.
		int size = pending.size();
		for(int i = 0; i < size; i++) {
			Object3D o = (Object3D)pending.get(i);
			if(o.needsRefresh) {
				int childSize = o.polygons.size();
				for(int n = 0; n < childSize; n++) {
					Polygon p = (Polygon)o.polygons.get(n);
					p.load();
				}
				
				// Mark as finished loading
				o.needsRefresh = false;
			}
		}
		// Items still loaded or not are dropped from the queue, so a later needsRefresh needs a new
		// register().
		pending.clear();
	}
	
	/**
	 * Sort visibility list
	 * 
	 * @param size
	 */

	final void sortByDepth(int size) {

		size += 0;

		// size is treated as the last index, so quickSort covers 0..size inclusive; larger lists
		// take the slot-partition path.
		if (size < Config.maxPolysVisible)
			quickSort(0, size);

		else {

			{
				
				// Partition based sort: elements are counted into depth slots and
				// then moved into their slots
				int default_size = 30;  //minimum number of slots
				int e = size+1;
				// One slot per 20 entries with at least 30; for e = 1000 this gives 50 slots,
				// growing histo when needed.
				int n = e/20;    //number of slots in partition space
				if (n < default_size) n = default_size;
				if (n > histo.length)
					histo = new int[n];
				int j = 0, pos = 0, i;
				float deepestValue = depths[0]; float deepestPos = 0;
				float shallowValue = depths[0];
				float tempp; int tempi;
				Object3D objtemp;
				
				//reset histo
				int[] h = histo; 
				int e_ = h.length;
				int s = 0;
				while(s < e_)
					h[s++] = 0;
				//Find the deepest and shallowest z values
				for(s = 1; s < e; s++) {
					if(depths[s] < shallowValue) {shallowValue = depths[s];}
					if(depths[s] > deepestValue) {deepestValue = depths[s]; deepestPos = s;}
				}
				
				// Nothing to partition when all depths are equal
				if(shallowValue != deepestValue) {
					//move the deepest z value to the 0th position
					
					tempp = depths[0];
					// The deepest entry moves to slot 0 so the scan in the partition loop starts
					// from a known position; all five arrays swap together to keep entries
					// aligned.
					depths[0] = depths[(int)deepestPos];
					depths[(int)deepestPos] = tempp;
					objtemp = items[0];
					items[0] = items[(int)deepestPos];
					items[(int)deepestPos] = objtemp;
					tempi = itemIds[0];
					itemIds[0] = itemIds[(int)deepestPos];
					itemIds[(int)deepestPos] = tempi;
					tempi = layers[0];
					layers[0] = layers[(int)deepestPos];
					layers[(int)deepestPos] = tempi;
					tempi = itemTags[0];
					itemTags[0] = itemTags[(int)deepestPos];
					itemTags[(int)deepestPos] = tempi;
					
					//Calculate Segment sizes
					float scalez = (n - 1.0f)/(deepestValue - shallowValue);
					i = 0; //sizes of the original partitions
					while (i < e) {
						h[(int)((depths[i++] - shallowValue) * scalez)]++;
					}
					
					//convert sizes to 'end' pointer
					i = 1;
					while(i < n) {
						h[i] += h[i-1];
						i++;
					}
					
					i = 0;
					int mover = n-1;
					////////////////////////////////////////////////////////////////
					//Partition Elements
					////////////////////////////////////////////////////////////////
					while (j < e - 1) {
						//find first element out of place
						while(i > h[mover]-1) {
							i++;
							mover = (int)((depths[i] - shallowValue)*scalez);
						}
						float tempf = depths[i]; tempi = itemIds[i]; int tempi1 = itemTags[i]; 
						int tempi2 = layers[i];
						objtemp = items[i];
						
						// Cycle-follows displaced entries, dropping each into the next free
						// position of its slot and shrinking that slot's end pointer.
						while (i != h[mover]) {
							mover = (int)((tempf - shallowValue)*scalez);
							pos = h[mover] - 1;
							////////////////////////////////////////////////////////////////
							//Swap Elements
							////////////////////////////////////////////////////////////////
							float tempfloat = depths[pos]; depths[pos] = tempf; tempf = tempfloat;
							
							int swap = itemIds[pos]; itemIds[pos] = tempi; tempi = swap;
							swap = layers[pos]; layers[pos] = tempi2; tempi2 = swap;
							swap = itemTags[pos]; itemTags[pos] = tempi1; tempi1 = swap;
							Object3D o = items[pos];
							items[pos] = objtemp;
							objtemp = o;
							
							h[mover]--;
							j++;	
						}
					}
				}
				
			}
			
			// Additional simple insertion pass to fix slight inconsistencies at boundaries between 
			// partitions
			
			for(int p = size - 2; p >= 0; p--) {
				if(depths[p+1] < depths[p]) {
					float tempf1 = depths[p]; int tempi1 = itemIds[p]; 
					int tempi2 = layers[p]; int tempi3 = itemTags[p];
					Object3D objtemp = items[p];
					
					int t = p;
					// Shifts later smaller entries down one place until the held entry fits.
					for(; depths[t + 1] < tempf1; t++) {
						depths[t] = depths[t+1];
						items[t] = items[t+1];
						itemIds[t] = itemIds[t+1];
						layers[t] = layers[t+1];
						itemTags[t] = itemTags[t+1];
					}
					
					depths[t] = tempf1;
					items[t] = objtemp; 
					itemIds[t] = tempi1; layers[t] = tempi2;
					itemTags[t] = tempi3;
				}
			}

		}

	}

	// Quicksort
	
	private void quickSort(int bottom, int top) {

		while (true) {
			pivotIndex = -1;
			float checkval = depths[bottom];
			int scan = bottom;


			// Finds a pivot: the first value larger than depths[bottom], else bottom when a
			// smaller one appears; no pivot means the range is all equal.
			while (pivotIndex == -1 && scan <= top) {
				if (depths[scan] > checkval) {
					pivotIndex = scan;
				} else {
					if (depths[scan] < checkval)
						pivotIndex = bottom;
				}
				scan++;
			}

			if (pivotIndex == -1)
				break;

			checkval = depths[pivotIndex];
			int tt = top;
			int bb = bottom;

			// Partitions into values below the pivot and values at or above it, swapping all five
			// arrays in step.
			while (bb <= tt) {
				if (depths[bb] < checkval) {
					bb++;
				} else {
					if (depths[tt] >= checkval) {
						tt--;
					} else {
						float tmp = depths[tt];
						depths[tt] = depths[bb];
						depths[bb] = tmp;

						Object3D tempObject = items[tt];
						items[tt] = items[bb];
						items[bb] = tempObject;

						int tempID = itemIds[tt];
						itemIds[tt] = itemIds[bb];
						itemIds[bb] = tempID;

						tempID = itemTags[tt];
						itemTags[tt] = itemTags[bb];
						itemTags[bb] = tempID;

						tempID = layers[tt];
						layers[tt] = layers[bb];
						layers[bb] = tempID;

						tt--;
						bb++;
					}
				}
			}

			// Recurses on the lower part and loops on the upper part, keeping recursion to one
			// side.
			quickSort(bottom, bb - 1);
			bottom = bb;
		}

	}

}
