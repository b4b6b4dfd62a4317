package de.zaltevex.spinfo.tesla.component.paradigms.select;

import de.zaltevex.spinfo.tesla.annotation.adapter.IOutputAdapter;
import de.zaltevex.spinfo.tesla.annotation.adapter.InputIterator;
import de.zaltevex.spinfo.tesla.annotation.adapter.queryconstraints.Order;
import de.zaltevex.spinfo.tesla.annotation.adapter.queryconstraints.Range;
import de.zaltevex.spinfo.tesla.annotation.adapter.tunguska.DefaultTunguskaOutputAdapter;
import de.zaltevex.spinfo.tesla.component.paradigms.data.IGeneralizedHeuristicConstituent;
import de.zaltevex.spinfo.tesla.component.paradigms.data.impl.GeneralizedConstituent;
import de.zaltevex.spinfo.tesla.component.paradigms.data.impl.Reason;
import de.zaltevex.spinfo.tesla.roles.core.access.IAnchoredElementAccessAdapter;
import de.zaltevex.spinfo.tesla.roles.core.data.IAnchoredElement;
import de.zaltevex.spinfo.tesla.roles.parser.access.IConstituentAccessAdapter;
import de.zaltevex.spinfo.tesla.roles.parser.impl.tunguska.access.TunguskaConstituentAccessAdapter;
import de.zaltevex.spinfo.tesla.runtime.Result;
import de.zaltevex.spinfo.tesla.runtime.TeslaComponent;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.AccessAdapter;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.Author;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.Component;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.Description;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.OutputAdapter;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.RoleDescription;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.Run;
import de.zaltevex.spinfo.tesla.runtime.component.annotations.ThreadMode;
import de.zaltevex.spinfo.tesla.runtime.persistence.Annotation;

import edu.emory.mathcs.backport.java.util.Collections;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Component(
		//Define the thread mode (how does the component scale?)
		threadMode=ThreadMode.NOT_SUPPORTED, 
		
		author=@Author(
				author="Jane Doe", 
				email="jdoe@mail.example", 
				web="http://www.research.example/jdoe.html",
				organization="Example Research Group"),
		
		//Describe what this component does
		description=@Description(
				name="Suffix Export",
				summary="Test select method", 
				bigO="unknown",
				version="1.0",
				//Can the results be reused when made persistent (e.g. saved in a database)?
				reusableResults=true
	))
public class ExportExchangables extends TeslaComponent {
	
	private static final long serialVersionUID = 879812013823937578L;
	
	@AccessAdapter(role = "de.zaltevex.spinfo.tesla.roles.structure.bootstrapping.GeneralizedHeuristicConstituentDetector", name = "Input")
	private IConstituentAccessAdapter<IGeneralizedHeuristicConstituent> hypotheses;
	
	@OutputAdapter(dataObject = GeneralizedConstituent.class, type = DefaultTunguskaOutputAdapter.ProtoStuff.class, name = "Constituents", accessAdapterImpl = TunguskaConstituentAccessAdapter.DefaultTunguskaConstituentAccessAdapter.class, description = "All constituents detected by the parser")
	@RoleDescription("de.zaltevex.spinfo.tesla.roles.structure.bootstrapping.GeneralizedHeuristicConstituentDetector")
	private IOutputAdapter<GeneralizedConstituent> constituentOut;
	
	@AccessAdapter(role = "de.zaltevex.spinfo.tesla.roles.core.AnchoredElementGenerator", name = "Sequence Items", description = "The items to align (for instance, words)")
	private IAnchoredElementAccessAdapter<IAnchoredElement> words;
	
	/**
	 * One distinct context pattern around a hypothesis, together with every distinct word sequence
	 * seen filling its gap.
	 */
	class InContext implements Comparable<InContext>{
		String leftCtx;
		
		String rightCtx;
		
		int leftLength;
		
		int leftBonus;
		
		int rightLength;
		
		int rightBonus;
		
		Set<String> replacements = new HashSet<String>();
		
		double baseLength;
		
		double getScore(){
			// The score grows by a factor of 4 per context word or bonus and is scaled by the
			// plain context width over baseLength - 1; for example left 1, right 1, no bonus and
			// baseLength 5 gives 4^2 * 2 / 4 = 8. A baseLength of 1 divides by zero and yields
			// infinity or NaN.
			return Math.pow(4, leftLength + leftBonus + rightLength + rightBonus) * (leftLength + rightLength) / (baseLength - 1);
		}
		
		/**
		 * Orders ascending by score, so the export lists the weakest contexts first.
		 */
		public int compareTo(InContext o) {
			return Double.compare(getScore(), o.getScore());
		}
	}
	
	//////////////////////////////////////////////////////////////////////
	//   A R G U M E N T S
	//////////////////////////////////////////////////////////////////////
	
	private String weightCalculatorClass = SimpleWeightCalculator.class.getName();
	
	@AccessAdapter(role = "de.zaltevex.spinfo.tesla.roles.core.AnchoredElementGenerator", name = "Sequences", description = "The sequences to align (for instance, sentences)")
	private IAnchoredElementAccessAdapter<IAnchoredElement> sequences;
	//////////////////////////////////////////////////////////////////////
	//   M E T H O D S
	//////////////////////////////////////////////////////////////////////
	
	/**
	 * The algorithm of the component
	 * @return The Result as a Result object (OK or CANCELLED)
	 * @throws Exception
	 */
	@Run
	public Result run() throws Exception {
		//Get the signal IDs
		InputIterator<String> signals = sequences.getAllSignalIds();
		//Make the progress bar track the input iterator
		signals.registerAsProgressBar(this);
		
		Map<String, InContext> contexts = new HashMap<String, InContext>();
		
		//Iterate over all signal IDs
		while(signals.hasNext()){
			
			//Retrieve the next signal ID
			String signalId = signals.next();
			
			//Get all words/sequences/wordgroups for the current signal
			InputIterator<Annotation<IAnchoredElement>> seqs = sequences.getAnchoredElements(Range.forSignal(signalId), null, IAnchoredElement.class);
			
			//while there are sequences / words etc. to process
			while(seqs.hasNext()){
				
				//Get the next sequence/word/etc.
				Annotation<IAnchoredElement> sequence = seqs.next();
				
				//Retrieve the words that are covered by the current word/phrase/whatever
				List<Annotation<IAnchoredElement>> items = words.getAnchoredElements(sequence.getRange(false), Order.ORDER_LEFTANCHOR_ASC, IAnchoredElement.class).toList();
				
				//Get all _possible_ constituents
				InputIterator<Annotation<IGeneralizedHeuristicConstituent>> hypos = hypotheses.getAnnotations(sequence.getRange(false), null);
				
				//For every constituent..
				while(hypos.hasNext()){
					Annotation<IGeneralizedHeuristicConstituent> hypothesis = hypos.next();
					
					GeneralizedConstituent gc = (GeneralizedConstituent) hypothesis.getDataObject();
					List<Reason> reasons = gc.getMatchDetails();
					Set<String> analyzed = new HashSet<String>();
					for (Reason reason : reasons) {
						//Ignore duplicate (at least at this level) context entries. (dups show up when a word is
						//at the same time on the "verge" of one context and the "far end" of another one)
						
						String s = reason.getLeftContextWidth() + "_" + reason.getRightContextWidth()+ "_" + reason.getLeftBonus() + "_" + reason.getRightBonus();
						
						
						if(!analyzed.add(s)) continue;
						
						StringBuilder key = new StringBuilder();
						
						List<String> left = new ArrayList<String>();
						List<String> right = new ArrayList<String>();
						
						// Walks leftwards from the word before the constituent, stopping at the
						// sentence start, so left is built in reverse order and is only flipped
						// below when a new context is created.
						for (int i = gc.getStart() - 1; i >= gc.getStart() - reason.getLeftContextWidth() && i >= 0; i--) {
							key.append(items.get(i).getTypeId() + "_");
							//Add actual word
							left.add((String) items.get(i).getSignalContent());
						}	
						
						// The START and END markers become part of the key, so the same words with
						// and without a bonus make different contexts.
						if(reason.getLeftBonus() > 0){
							key.append("START");
							left.add("START");
						}
						
						key.append(" ");
						
						
						// Like the left loop, takes getRightContextWidth() words after the
						// constituent end, clipped at the last item.
						for (int i = gc.getEnd(); i < gc.getEnd() + reason.getRightContextWidth() && i < items.size(); i++) {
							key.append(items.get(i).getTypeId() + "_");
							//Add actual word
							right.add((String) items.get(i).getSignalContent());
						}	
						
						if(reason.getRightBonus() > 0){
							key.append("END");
							right.add("END");
						}
						
						// The key is built from type ids, not surface words, so contexts with the
						// same types but different words merge, and only the first one's words are
						// kept for display.
						InContext ctx = contexts.get(key.toString());
						if(ctx == null){
							ctx = new InContext();
							contexts.put(key.toString(), ctx);
							
							//Turn left context to the right order
							Collections.reverse(left);
							
							ctx.leftCtx = left.toString();
							ctx.rightCtx = right.toString();
							ctx.leftLength = reason.getLeftContextWidth();
							ctx.rightLength = reason.getRightContextWidth();
							ctx.leftBonus = reason.getLeftBonus();
							ctx.rightBonus = reason.getRightBonus();
							// Only the first hypothesis that creates a context sets its lengths
							// and base length; later matches just add replacements.
							ctx.baseLength = gc.getSentenceLength();
						}
						
						List<String> hypo = new ArrayList<String>();
						for (int i = gc.getStart(); i < gc.getEnd(); i++) {
							//Add actual word
							hypo.add((String) items.get(i).getSignalContent());
						}	
						// Replacements are a set of list strings, so repeated fillers are stored
						// once.
						ctx.replacements.add(hypo.toString());
					}
				}				
			}
		}
		
		List<InContext> elements = new ArrayList(contexts.values());
		Collections.sort(elements);
		
		Iterator<InContext> all = elements.iterator();
		// Writes into the working directory and overwrites any earlier file of this name.
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("output_classes.txt")));
		while(all.hasNext()){
			InContext ctx = all.next();
			// Contexts with only one filler show no exchange and are skipped.
			if(ctx.replacements.size() == 1) continue;
			bw.write("****************************************\n");
			// The printed weight is 2^(leftLength+leftBonus) + 2^(rightLength+rightBonus), e.g. 2
			// + 4 = 6 for left 1 and right 2; it differs from getScore, which sets the order.
			bw.write((ctx.leftCtx + 	"\t ... \t" + ctx.rightCtx + "\t" + 
					(Math.pow(2, (ctx.leftLength + ctx.leftBonus)) + 
					Math.pow(2, (ctx.rightLength + ctx.rightBonus)))) + "\n");
			Set<String> replacements = ctx.replacements;
		
			for (String string : replacements) {
				bw.write("\t" + string + "\n");
			}
			bw.write("\n");
		}
		bw.close();
		
		// The file is written in full even when cancelled; only the result code differs.
		return cancelled() ? Result.CANCELLED : Result.OK;
	}
}
