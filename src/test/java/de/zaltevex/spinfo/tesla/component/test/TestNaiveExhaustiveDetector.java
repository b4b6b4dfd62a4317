/*
 * End-to-end test of constituent detection on small German sentences. Words are mapped to integer
 * ids, and each id sequence is inserted into a suffix n-gram tree and a prefix n-gram tree. A
 * HypothesisGenerator subclass collects the aligned sequences it produces, and
 * GlobalAlignmentDetector turns each aligned sequence into justified hypotheses. Each hypothesis
 * span is printed and checked off against expected word lists. The hypotheses are then
 * round-tripped through protostuff graph serialization. The two word maps are shared state:
 * getMapping fills them, and convertBack reads them.
 */
package de.zaltevex.spinfo.tesla.component.test;

import com.dyuproject.protostuff.GraphIOUtil;
import com.dyuproject.protostuff.LinkedBuffer;
import com.dyuproject.protostuff.Schema;
import com.dyuproject.protostuff.runtime.RuntimeSchema;

import de.zaltevex.spinfo.tesla.component.alignhypothesis.HypothesisGenerator;
import de.zaltevex.spinfo.tesla.component.alignhypothesis.data.IMatch;
import de.zaltevex.spinfo.tesla.component.alignhypothesis.data.impl.AlignedSequence;
import de.zaltevex.spinfo.tesla.component.ngramtree.data.INode;
import de.zaltevex.spinfo.tesla.component.ngramtree.data.impl.NGramTree;
import de.zaltevex.spinfo.tesla.component.paradigms.GlobalAlignmentDetector;
import de.zaltevex.spinfo.tesla.component.paradigms.data.IHypothesis;
import de.zaltevex.spinfo.tesla.component.paradigms.data.impl.JustifiedHypothesis;
import de.zaltevex.spinfo.tesla.roles.core.data.IAnchoredElement;
import de.zaltevex.spinfo.tesla.runtime.persistence.Annotation;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.junit.Assert;
import org.junit.Test;

public class TestNaiveExhaustiveDetector {
	/**
	 * wordsToIds and idsToWords are kept as exact inverses of each other, because getMapping
	 * writes both maps for every new word.
	 */
	private Map<String,Integer> wordsToIds = new HashMap<String, Integer>();
	private Map<Integer,String> idsToWords = new HashMap<Integer, String>();
	
	/**
	 * Assigns ids in first-seen order, using the current map size as the next id, so ids run 0, 1,
	 * 2 and so on without gaps. For example, "Ich esse Fisch" maps to [0,1,2], and a later "Ich
	 * esse Fleisch" maps to [0,1,3].
	 */
	public int[] getMapping(List<String> words){
		int[] mapping = new int[words.size()];
		for(int i=0;i<words.size();i++){
			String word = words.get(i);
			Integer id = wordsToIds.get(word);
			if(id == null){
				id = wordsToIds.size();
				wordsToIds.put(word,id);
				idsToWords.put(id,word);
			}
			mapping[i] = id; 
		}
		return mapping;
	}

	/**
	 * Splits on single spaces only; two spaces in a row would produce an empty-string word.
	 */
	public List<String> getWordList(String sentence){
		List<String> words = new ArrayList<String>();
		for(String word : sentence.split(" ")){
			words.add(word);
		}
		return words;
	}
	
	@Test
	public void main(){
		List<List<String>> sentences = new ArrayList<List<String>>();
		sentences.add(getWordList("Ich esse Fisch"));
		sentences.add(getWordList("Ich esse Fleisch"));
		sentences.add(getWordList("Peter liebt Maria"));
		sentences.add(getWordList("Hans liebt Maria"));
		sentences.add(getWordList("Er kauft Fisch"));
		sentences.add(getWordList("Er hasst Fisch"));
		sentences.add(getWordList("Anton mag Petra"));
		sentences.add(getWordList("Anton mag Petra sehr"));
		sentences.add(getWordList("Herr Meier tanzt besessen vor sich hin"));
		sentences.add(getWordList("Karl tanzt besessen vor sich hin"));
		sentences.add(getWordList("Die alte Frau trinkt eklige warme Cola"));
		sentences.add(getWordList("Die alte Frau trinkt kalte Cola"));
		sentences.add(getWordList("Ich esse sehr gerne Fisch"));
		sentences.add(getWordList("Michael Jackson lebt"));
		sentences.add(getWordList("Jackson lebt"));
		sentences.add(getWordList("Das stimmt"));
		sentences.add(getWordList("Das stimmt nicht"));
		sentences.add(getWordList("Petra liebt Anton"));
		sentences.add(getWordList("Ein Vogel fliegt"));
		sentences.add(getWordList("Ein Frosch schwimmt"));
		sentences.add(getWordList("Otto gibt auf"));
		sentences.add(getWordList("Anna steht auf"));
		ArrayList<int[]> sequences = new ArrayList<int[]>();
		// Spans the detector must report at least once. Lists compare by their elements, so a span
		// found in any sentence matches.
		Set<List<String>> expected = new HashSet<List<String>>();
		expected.add(getWordList("Ich esse"));
		expected.add(getWordList("Fisch"));
		expected.add(getWordList("Fleisch"));
		expected.add(getWordList("Peter"));
		expected.add(getWordList("Hans"));
		expected.add(getWordList("kauft"));
		expected.add(getWordList("kauft Fisch"));
		expected.add(getWordList("Er kauft"));
		expected.add(getWordList("Er hasst"));
		expected.add(getWordList("hasst"));
		expected.add(getWordList("hasst Fisch"));
		expected.add(getWordList("sehr"));
		expected.add(getWordList("Herr Meier"));
		expected.add(getWordList("Karl"));
		expected.add(getWordList("eklige warme"));
		expected.add(getWordList("kalte"));
		expected.add(getWordList("eklige warme Cola"));
		expected.add(getWordList("kalte Cola"));
		expected.add(getWordList("Die alte Frau trinkt kalte"));
		expected.add(getWordList("Die alte Frau trinkt eklige warme"));
		expected.add(getWordList("Ich esse sehr gerne"));
		expected.add(getWordList("sehr gerne"));
		expected.add(getWordList("gerne Fisch"));
		expected.add(getWordList("sehr gerne Fisch"));
		expected.add(getWordList("Anton mag Petra"));
		expected.add(getWordList("Michael"));
		expected.add(getWordList("nicht"));
		expected.add(getWordList("Petra"));
		expected.add(getWordList("Anton"));
		expected.add(getWordList("Petra liebt"));
		expected.add(getWordList("Maria"));
		expected.add(getWordList("mag Petra sehr"));
		expected.add(getWordList("Anton mag"));
		expected.add(getWordList("mag Petra"));
		expected.add(getWordList("liebt Anton"));
		expected.add(getWordList("Vogel fliegt"));
		expected.add(getWordList("Frosch schwimmt"));
		expected.add(getWordList("Otto gibt"));
		expected.add(getWordList("Anna steht"));
		
		// Spans that must be reported twice: the first hit removes a span from expected, and only
		// a second hit removes it from this set.
		Set<List<String>> expectedTwice = new HashSet<List<String>>();
		expectedTwice.add(getWordList("Ich esse"));
		expectedTwice.add(getWordList("Maria"));
		expectedTwice.add(getWordList("Anton mag"));
		
		
		// Sentence index i in sentences is also index i in sequences, and hypotheses refer back to
		// sentences by this index.
		for(List<String> sentence : sentences){
			int[] mapping = getMapping(sentence);
			sequences.add(mapping);
		}

		NGramTree suffixes = new NGramTree(200);
		

		int counter = 0;
		// Each sentence gets its running index as its id; the same numbering is reused for the
		// prefix tree.
		for(int[] sentence : sequences){
			suffixes.insert(sentence, counter++, false);
		}

		suffixes.trim();


		NGramTree prefixes = new NGramTree(200);
		counter = 0;
		for(int[] sentence : sequences){
			prefixes.insert(sentence, counter++, true);
		}
		
		prefixes.reversePositions(sequences);
				
		final List<AlignedSequence> sList = new ArrayList<AlignedSequence>();
		// Overrides storeResults to block on each future in list order and collect the aligned
		// sequences into sList; the data matrix and base annotations are ignored.
		HypothesisGenerator align = new HypothesisGenerator(){

			@Override
			protected void storeResults(List<Future<AlignedSequence>> results,
					ArrayList<List<Annotation<IAnchoredElement>>> dataMatrix,
					ArrayList<Annotation<IAnchoredElement>> baseAnnotations)
					throws InterruptedException, ExecutionException {
				for(Future<AlignedSequence> futureSequence : results){
					AlignedSequence alignedSequence = futureSequence.get();
					sList.add(alignedSequence);
				}
			}
		};

		Map<Integer, List<INode>> suffixNodes = align.getTypeMapping(1, 1, suffixes);
		Map<Integer, List<INode>> prefixNodes = align.getTypeMapping(1, 1, prefixes);
		align.setSequences(sequences);
		try {
			align.process(suffixNodes, prefixNodes);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		
		// Each aligned sequence is analysed on its own, and all hypotheses are pooled into one
		// list for checking.
		GlobalAlignmentDetector detector = new GlobalAlignmentDetector(true,true,sequences,null);
		List<JustifiedHypothesis> all = new ArrayList<JustifiedHypothesis>();
		for(int i=0; i<sList.size();i++){
			AlignedSequence sequence = sList.get(i);
			Collection<JustifiedHypothesis> hypotheses = detector.analyzeSequence(sequence,0,0);
			all.addAll(hypotheses);
			if(i%1000 == 0)
				System.out.println("Processed "+i+" sequences.");
		}

		
		for(IHypothesis constituent : all){
			int[] list = sequences.get(constituent.getSequence());
			List<String> original = convertBack(list); 
			System.out.println("Sentence "+constituent.getSequence()+": "+original);
			// subList includes getLeft and excludes getRight. For example, left 0 and right 2 on
			// "Ich esse Fisch" gives [Ich, esse].
			List<String> consti = original.subList(constituent.getLeft(),constituent.getRight());
			System.out.println("       Constituent: "+consti);
			@SuppressWarnings("unchecked")
			TestReasonList reasons = (TestReasonList) constituent.getReasons();
			for(IMatch match : reasons.getMatches()){
				List<String> other = convertBack(sequences.get(match.sequence()));
				System.out.println("LC: "+match.start().wordPos()+" in "+other);
				System.out.println("RC: "+match.end().wordPos()+" in "+other);
			}
			// A span matching neither set is reported as a failure but does not fail the test;
			// only spans still left in the sets fail the assertions below.
			boolean removed = expected.remove(consti);
			if(!removed)
				removed = expectedTwice.remove(consti);
			if(removed){
				System.out.println("SUCCESS!!!");
			}
			if(!removed)
				System.out.println("FAILURE: Didn't find or expect "+consti+"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			System.out.println();
			System.out.println();
		}
		if(!expected.isEmpty())
			System.out.println("Missed first time: "+expected);
		Assert.assertTrue(expected.isEmpty());
		if(!expectedTwice.isEmpty())
			System.out.println("Missed second time: "+expectedTwice);
		Assert.assertTrue(expectedTwice.isEmpty());

		try {
			testStoreAndLoad(all);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Wrapper whose single list field is what RuntimeSchema serializes, so the whole hypothesis
	 * list is written as one graph.
	 */
	class TestContainer {
		private List<JustifiedHypothesis> list;
	}
	
	/**
	 * Writes the serialized container to a temporary file as a length prefix followed by the
	 * bytes, reads it back into a fresh container, and compares getLeft element by element. Any
	 * mismatch is only printed as "Falsch!" and does not fail the test.
	 */
	private void testStoreAndLoad(List<JustifiedHypothesis> all) throws IOException{
		File file = File.createTempFile("test", "test");
		file.deleteOnExit();
		TestContainer test = new TestContainer();
		test.list = new ArrayList<JustifiedHypothesis>(all);
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		List<JustifiedHypothesis> hypotheses = new ArrayList<JustifiedHypothesis>(all);
		Schema schema = RuntimeSchema.createFrom(test.getClass());
		byte[] bytes = toBytes(test,schema);
		System.out.println("Writing: "+bytes.length);
		out.writeInt(bytes.length);
		out.write(bytes,0,bytes.length);
		out.close();
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		TestContainer loaded = new TestContainer();
		int size = in.readInt();
		byte[] data = new byte[size];
		in.readFully(data);
		in.close();
		fromBytes(data,schema,loaded,size);
		List<JustifiedHypothesis> listA = test.list;
		List<JustifiedHypothesis> listB = loaded.list;
		for(int i=0;i<listA.size();i++){
			if(listA.get(i).getLeft() != listB.get(i).getLeft())
				System.out.println("Falsch!");
		}
	}
	
/**
 * One buffer is shared by every toBytes call; protostuff needs it cleared before reuse, which
 * toBytes does after each serialization.
 */
private static LinkedBuffer buffer = LinkedBuffer.allocate(256);
	
	@SuppressWarnings("unchecked")
	protected static byte[] toBytes(Object dataObject, Schema schema) {
        byte[] array = GraphIOUtil.toByteArray(dataObject, schema, buffer);
        buffer.clear();
        return array;
	}
	
	/**
	 * Merges the first length bytes of data into the given object in place instead of creating a
	 * new one.
	 */
	protected static <T> void fromBytes(byte[] data, Schema<T> schema, T object, int length){
		GraphIOUtil.mergeFrom(data, 0, length, object, schema);
	}

	/**
	 * Turns ids back into words through idsToWords; an id that getMapping never assigned yields
	 * null.
	 */
	private List<String> convertBack(int[] list) {
		List<String> original = new ArrayList<String>(list.length);
		for(Integer value : list){
			original.add(idsToWords.get(value));
		}
		return original;
	}

	
}
