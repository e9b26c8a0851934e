package unnamed;

/**
 * A form that Enter submits.
 */
interface InputForm
{
   /**
    * Takes no argument; the form reads its own input when submitted.
    */
   void submit();
}
