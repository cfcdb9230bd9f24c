/*
 * Vector subclass with chaining bulk helpers; copy is shallow, so both vectors share the same
 * element objects.
 */
import java.util.Vector;

public class MyVector extends Vector {

		/**
		 * Removes one matching occurrence for each element of obj.
		 */
		public MyVector removeElements(MyVector obj) {
			for (int i = 0; i < obj.size(); i++) {
				this.removeElement(obj.elementAt(i));
			}
			return this;
		}
		
		public MyVector copy() {
			MyVector obj = new MyVector();
			for (int i = 0; i < this.size(); i++) {
				obj.addElement(this.elementAt(i));
			}
			return obj;
		}
		
		public MyVector append(MyVector obj) {
			for (int i = 0; i < obj.size(); i++) {
				this.addElement(obj.elementAt(i));
			}
			return this;		
		}
	}
