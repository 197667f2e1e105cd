/*
 * Keeps child overlays in step with the gallery selection and forwards the position to the page
 * indicator if one exists.
 */
package com.telsazo.viewer.preset.carousel;

import android.view.View;
import android.widget.AdapterView;

import com.telsazo.viewer.preset.PresetNode;

class ItemSelectedListener implements AdapterView.OnItemSelectedListener{
	final CarouselRotaryController controller;
			ItemSelectedListener(CarouselRotaryController carousel){
				controller = carousel;
			}


			@Override
			public void onItemSelected(AdapterView parent, View arg1, int pos, long id) {
				// Children change only when one exists at pos. With three children and pos 1,
				// child 1 is shown and the others are hidden. The indicator is updated in every
				// case.
				if(controller.children.size()>pos){
					for(int i=0;i<controller.children.size();i++){
						if(pos==i){
							((PresetNode)controller.children.get(i)).setFlags(true,true);
						}else{
							((PresetNode)controller.children.get(i)).setFlags(false,true);
						}
					}
					}
					controller.logViewTree(arg1,"",true);
				if(controller.indicator!=null){
					controller.indicator.setSelected(pos);
				}
			}

			@Override
			public void onNothingSelected(AdapterView arg0) {
			}
			
		}
